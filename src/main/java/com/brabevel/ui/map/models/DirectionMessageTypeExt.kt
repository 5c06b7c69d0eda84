/*
 * Maps a direction message type to a white drawable icon. nodeType is consulted only for
 * transition messages, where it picks a lift, escalator, ramp, stairs or similar icon. Any
 * unmatched type or node falls back to follow_the_line_white.
 */
package com.brabevel.ui.map.models

import com.brabevel.core.wayfinding.model.DirectionMessageType
import com.brabevel.core.wayfinding.model.NodeType
import com.brabevel.ui.R

fun DirectionMessageType.getDrawableRes(nodeType: NodeType): Int {
    return when (this) {
        // Slight and full turns share one icon per side, so the icon does not show how sharp the
        // turn is.
        DirectionMessageType.TurnSlightlyRight, DirectionMessageType.TurnRight -> R.drawable.hard_right_white
        DirectionMessageType.TurnSlightlyLeft, DirectionMessageType.TurnLeft -> R.drawable.hard_left_white
        DirectionMessageType.TurnBack -> R.drawable.rotate_back_white
        DirectionMessageType.Transition -> R.drawable.custom_transition_white
        // For upward transitions the node type picks the icon: an Escalator gives
        // escalator_up_white, while a Bridge gets the generic custom transition icon.
        DirectionMessageType.UpwardTransition -> {
            when (nodeType) {
                NodeType.Lift, NodeType.SkewedLift, NodeType.ServiceLift -> R.drawable.elevator_up_white
                NodeType.CustomTransition -> R.drawable.custom_transition_white
                NodeType.Escalator -> R.drawable.escalator_up_white
                NodeType.Ramp -> R.drawable.ramp_up_white
                // Upward stairs use a right-facing stairs icon, whereas downward stairs use
                // stairs_down_white.
                NodeType.AngularStairs, NodeType.RotationalStairs, NodeType.ServiceStairs, NodeType.Steps -> R.drawable.stairs_up_white_right
                NodeType.Bridge, NodeType.Travelator -> R.drawable.custom_transition_white
                else -> R.drawable.follow_the_line_white
            }
        }
        // This mirrors the upward branch, but it also maps BorderControl and SecurityControl to
        // the security icon, which the upward branch sends to the fallback.
        DirectionMessageType.DownwardTransition -> {
            when (nodeType) {
                /**
                 * Lifts
                 */
                NodeType.Lift,
                NodeType.ServiceLift,
                NodeType.SkewedLift
                -> R.drawable.elevator_down_white

                NodeType.CustomTransition -> R.drawable.custom_transition_white

                NodeType.Escalator -> R.drawable.escalator_down_white

                NodeType.Ramp -> R.drawable.ramp_down_white

                NodeType.BorderControl,
                NodeType.SecurityControl
                -> R.drawable.security_control_white

                /**
                 * Stairs
                 */
                NodeType.ServiceStairs,
                NodeType.Steps,
                NodeType.RotationalStairs,
                NodeType.AngularStairs
                -> R.drawable.stairs_down_white

                NodeType.Travelator,
                NodeType.Bridge
                -> R.drawable.custom_transition_white

                else ->
                    R.drawable.follow_the_line_white
            }
        }
        // On the same level only custom transitions, travelators and control points get their own
        // icons. A Lift here, for example, falls through to follow_the_line_white.
        DirectionMessageType.SameLevelTransition -> {
            when (nodeType) {
                NodeType.CustomTransition -> R.drawable.custom_transition_white
                NodeType.BorderControl,
                NodeType.SecurityControl
                -> R.drawable.security_control_white
                NodeType.Travelator -> R.drawable.custom_transition_white
                else ->
                    R.drawable.follow_the_line_white
            }
        }
        // Between buildings, bus shelters and both shuttle types get the shuttle icon, and portals
        // get the generic transition icon.
        DirectionMessageType.InterBuildingTransition -> {
            when (nodeType) {
                NodeType.BusShelter,
                NodeType.ServiceShuttle,
                NodeType.Shuttle
                -> R.drawable.shuttle_station_white
                NodeType.Portal -> R.drawable.custom_transition_white
                else ->
                    R.drawable.follow_the_line_white
            }
        }
        // Entering and exiting a building both use the generic transition icon, so the two cannot
        // be told apart by icon.
        DirectionMessageType.EnterBuilding -> R.drawable.custom_transition_white
        DirectionMessageType.ExitBuilding -> R.drawable.custom_transition_white

        // Straight-ahead and follow-the-line messages, with or without a destination name, all
        // share the same icon as the fallback.
        DirectionMessageType.GoStraightToDestination,
        DirectionMessageType.FollowTheLineToDestination,
        DirectionMessageType.GoStraightToDestinationWithName,
        DirectionMessageType.FollowTheLineToDestinationWithName,
        DirectionMessageType.FollowTheLineToTransition
        -> R.drawable.follow_the_line_white

        // Arrived and Destination show the flag, while ArrivedAtDestinationWithName is grouped
        // with the arriving messages under arriving_icon.
        DirectionMessageType.Arrived, DirectionMessageType.Destination -> R.drawable.destination_flag_white

        DirectionMessageType.ArrivingAtDestination,
        DirectionMessageType.ArrivingAtDestinationWithName,
        DirectionMessageType.ArrivedAtDestinationWithName
        -> R.drawable.arriving_icon
        else -> R.drawable.follow_the_line_white
    }
}
