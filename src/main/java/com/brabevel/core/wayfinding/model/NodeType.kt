/*
 * Lists route node kinds with integer codes and turns either an integer or a text code into a
 * constant. valueOf looks codes up in a map built once from all constants, while parse matches
 * exact text codes by hand.
 */
package com.brabevel.core.wayfinding.model

enum class NodeType(val type: Int) {
    Unknown(-1),
    Regular(0),
    Rotation(1),
    Turn(2),
    Lift(3),
    Escalator(4),
    Travelator(5),
    AngularStairs(6),
    RotationalStairs(7),
    ServiceLift(8),
    SkewedLift(9),
    SecurityControl(10),
    BorderControl(11),
    Ramp(12),
    Steps(13),
    ServiceStairs(14),
    Train(15),
    Shuttle(16),
    Metro(17),
    Bridge(18),
    CustomTransition(19),
    IndoorOutdoorTransition(20),
    BuildingEntranceExit(21),
    BusShelter(22),
    ServiceShuttle(23),
    Portal(24);

    companion object {
        /**
         * Keyed by each constant's type field. These run uniquely from -1 to 24, so no entry
         * overwrites another.
         */
        private val map = values().associateBy(NodeType::type)

        /**
         * Returns null for any code outside -1..24, while parse falls back to Unknown instead.
         */
        @JvmStatic
        fun valueOf(nodeType: Int): NodeType? = map[nodeType]

        /**
         * Several text codes share one constant: stairs-node and angular-stairs-node both give
         * AngularStairs, lift-node and elevator-node give Lift, and the service and skewed
         * variants pair the same way. Regular, Rotation and Turn have no text code, so parse never
         * returns them. Matching is exact and case-sensitive, so ELEVATOR-NODE gives Unknown,
         * whose type is -1.
         */
        fun parse(nodeTypeCode: String): NodeType {
            return when (nodeTypeCode) {
                "skewed-elevator-node" -> SkewedLift
                "security-control-node" -> SecurityControl
                "border-control-node" -> BorderControl
                "train-node" -> Train
                "stairs-node" -> AngularStairs
                "angular-stairs-node" -> AngularStairs
                "steps-node" -> Steps
                "rotational-stairs-node" -> RotationalStairs
                "service-stairs-node" -> ServiceStairs
                "escalator-node" -> Escalator
                "travelator-node" -> Travelator
                "metro-node" -> Metro
                "bridge-node" -> Bridge
                "shuttle-node" -> Shuttle
                "lift-node" -> Lift
                "elevator-node" -> Lift
                "service-elevator-node" -> ServiceLift
                "skewed-lift-node" -> SkewedLift
                "service-lift-node" -> ServiceLift
                "ramp-node" -> Ramp
                "custom-transition" -> CustomTransition
                "indoor-outdoor-transition" -> IndoorOutdoorTransition
                "building-entrance-exit" -> BuildingEntranceExit
                "bus-shelter-node" -> BusShelter
                "service-shuttle-node" -> ServiceShuttle
                "portal-node" -> Portal
                else -> Unknown
            }
        }
    }
}
