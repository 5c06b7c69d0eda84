/*
 * Adapts MapLibre style layers to the indoor map by filtering them by level, persona and POI
 * lists, letting features restyle themselves through ptr_ properties, switching visibility, and
 * copying a layer under a new id and source. A layer's role is read from its id pattern: the _ptr
 * suffix, the dynamic_ prefix, the mapbox-location prefix, or a fixed id. These role checks steer
 * both updateFilter and addDynamicLayerProperties. Style.updateFilter sends one level and POI
 * selection to every layer, and each layer rebuilds its filter from scratch, so the last call
 * wins. Layer.clone, setFilter, filter and sourceId each dispatch on the concrete layer subtype
 * through a when, and only six subtypes are handled.
 */
package com.brabevel.ui.map.models

import org.maplibre.android.style.layers.PropertyFactory
import com.brabevel.core.geojson.PTRFeature
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.Poi
import com.brabevel.core.positioning.model.PositioningTypes
import org.maplibre.android.maps.Style
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillExtrusionLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.HeatmapLayer
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.Property
import org.maplibre.android.style.layers.PropertyFactory.*
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.types.Formatted

/**
 * Rebuilds and installs this layer's filter from the level, the active persona and the three POI
 * lists. Nothing from the layer's existing filter survives except what is rebuilt here. A null
 * list and an empty list are treated the same and add no clause, so passing emptyList() as
 * visiblePois restricts nothing and does not hide every POI.
 */
internal fun Layer.updateFilter(
    level: Level?,
    visiblePois: List<Poi>?,
    hiddenPois: List<Poi>?,
    styledPois: List<Poi>?,
) {
    // Only layers whose current filter mentions lvl, whose id ends with _ptr, or whose id starts
    // with mapbox-location are touched; any other layer keeps its style-defined filter. Every
    // filter built below contains a lvl clause, so a layer that passes this guard once also passes
    // it on later calls.
    if (!hasLevelFilter && !isPTRLayer && !isMapboxLocationLayer) return

    // A feature passes when its lvl property equals the level's index or the INVALID_INTEGER
    // marker, so features carrying the marker show on every floor. For a level with index 3 the
    // clause is lvl in [3, INVALID_INTEGER]. When level is null, only features whose lvl equals
    // the marker pass.
    var baseExpression: Expression = level?.let {
        Expression.`in`(
            Expression.get("lvl"),
            Expression.literal(arrayOf(it.index, PositioningTypes.INVALID_INTEGER)),
        )
    } ?: Expression.eq(Expression.get("lvl"), Expression.literal(PositioningTypes.INVALID_INTEGER))

    // The persona id is read fresh on each call through the nullable chain. A missing Pointr
    // instance, persona manager or current persona yields null, which skips the persona clause
    // below.
    val currentPersonaId = Pointr.getPointr()?.personaManager?.getCurrentPersona()?.pid
    val personaId = currentPersonaId

    // A null or blank persona id adds no persona clause, so no feature is hidden on persona
    // grounds.
    if (!personaId.isNullOrBlank()) {
        // Include rule: the persona id must appear in the feature's ipids array.
        val ipidsExpr = Expression.`in`(
            Expression.literal(personaId),
            Expression.get("ipids"),
        )

        // Exclude rule: the persona id must not appear in the feature's epids array.
        val epidsExpr = Expression.not(
            Expression.`in`(
                Expression.literal(personaId),
                Expression.get("epids"),
            ),
        )

        // ipids takes precedence, so a feature that has both arrays is judged by ipids alone. With
        // persona p1: ipids [p2] hides the feature, ipids [p1, p2] shows it, epids [p2] shows it,
        // epids [p1] hides it, and a feature with neither property is shown.
        val personaExpression = Expression.switchCase(
            Expression.has("ipids"), ipidsExpr,
            Expression.switchCase(
                Expression.has("epids"), epidsExpr,
                Expression.literal(true),
            ),
        )

        // The persona clause is ANDed with the level clause, so a feature must pass both to be
        // drawn.
        baseExpression = Expression.all(baseExpression, personaExpression)
    }

    // Location layers receive only the level and persona clauses and never any POI filtering.
    if (isMapboxLocationLayer) {
        setFilter(baseExpression)
        return
    } else if (isCustomLayer || this.id == "symbol_quick-access_ptr" || this.id == "symbol_quick-access-selected_ptr") {
        // Custom drawing layers and the two quick-access symbol layers keep only features whose
        // customLayerId property equals this layer's own id. The POI lists are ignored for these
        // layers.
        val layerIdFilter = Expression.eq(Expression.get("customLayerId"), Expression.literal(id))
        val newFilter = Expression.all(baseExpression, layerIdFilter)
        setFilter(newFilter)
        return
    } else if (!isPoiLayer(level)) {
        setFilter(baseExpression)
        return
    }

    // Whitelist: with a non-empty list, only features whose fid matches the identifier of a listed
    // POI pass.
    if (!visiblePois.isNullOrEmpty()) {
        val visibleExpression = Expression.`in`(
            Expression.get("fid"),
            Expression.literal(visiblePois.map { it.identifier }.toTypedArray()),
        )
        baseExpression = Expression.all(baseExpression, visibleExpression)
    }

    // The blacklist is ANDed after the whitelist, so a POI that appears in both lists is hidden.
    if (!hiddenPois.isNullOrEmpty()) {
        val hiddenExpression = Expression.`in`(
            Expression.get("fid"),
            Expression.literal(hiddenPois.map { it.identifier }.toTypedArray()),
        )
        baseExpression = Expression.all(baseExpression, Expression.not(hiddenExpression))
    }

    // Styled POIs are split between layer kinds. Ordinary POI layers drop them, while the select
    // layer and dynamic layers keep them. A dynamic fill-extrusion layer also requires a positive
    // ptr_extrusion_height, and that rule applies to all of its features, styled or not.
    if (!styledPois.isNullOrEmpty()) {
        val styledExpression = Expression.`in`(
            Expression.get("fid"),
            Expression.literal(styledPois.map { it.identifier }.toTypedArray()),
        )

        // A dynamic layer that is not a fill-extrusion layer, and the select layer, match no
        // branch here and get no extra clause.
        when {
            // Layers that are neither dynamic nor the select layer exclude the styled fids, which
            // leaves each styled POI to the dynamic or select layers.
            !isDynamicLayer && !isSelectLayer -> {
                baseExpression = Expression.all(baseExpression, Expression.not(styledExpression))
            }
            // The has check rejects features without the property before the comparison runs. For
            // example, a height of 2.5 passes, while 0 or a negative value is filtered out.
            isDynamicLayer && this is FillExtrusionLayer -> {
                val hasBbHeight = Expression.has("ptr_extrusion_height")
                val positiveHeight = Expression.all(
                    hasBbHeight,
                    Expression.gt(Expression.get("ptr_extrusion_height"), Expression.literal(0)),
                )
                baseExpression = Expression.all(baseExpression, positiveHeight)
            }
        }
    }
    // setFilter replaces the previous filter outright, so calling again with the same inputs gives
    // the same filter and never stacks clauses.
    setFilter(baseExpression)
}

internal fun FillExtrusionLayer.addDynamicLayerProperties(opacity: Float) {
    addDynamicLayerProperties()
    setProperties(fillExtrusionOpacity(opacity))
}

/**
 * Rewrites selected properties so each feature can override them through a ptr_ property, with the
 * layer's current setting as the fallback. Each property becomes switchCase(has(key), get(key),
 * fallback). The fallback is a built-in default when the property is unset, a literal of the
 * current value when it is static, or the current expression when it is already data-driven.
 * Calling this again wraps the previous switchCase inside a new one, which evaluates the same but
 * nests one level deeper.
 */
internal fun Layer.addDynamicLayerProperties() {
    // Only layers whose id starts with dynamic_ are restyled; others are logged and left
    // unchanged.
    if (!isDynamicLayer) {
        Plog.w("Layer $id is not a dynamic layer, skipping dynamic styling")
        return
    }
    // Only symbol, fill and fill-extrusion layers are handled; any other subtype is logged in the
    // final branch and left unchanged.
    when (this) {
        is SymbolLayer -> when {
            // With no icon configured, features without ptr_icon fall back to the fixed image-name
            // literal given below.
            iconImage.isNull -> {
                Plog.v("SymbolLayer ${this.id} does not have iconImage set")
                setProperties(
                    iconImage(
                        Expression.switchCase(
                            Expression.has("ptr_icon"),
                            Expression.get("ptr_icon"),
                            Expression.literal("marker-15"),
                        ),
                    ),
                )
            }
            // With a static icon, a feature that has ptr_icon uses that image and every other
            // feature keeps the layer's previous image. The cast assumes the stored value is a
            // String.
            iconImage.isValue -> {
                Plog.v("SymbolLayer ${this.id} has static iconImage: ${iconImage.value}, setting up for dynamic styling")
                setProperties(
                    iconImage(
                        Expression.switchCase(
                            Expression.has("ptr_icon"),
                            Expression.get("ptr_icon"),
                            Expression.literal(iconImage.value as String),
                        ),
                    ),
                )
            }
            // An existing expression is kept intact as the fallback branch, so any zoom- or
            // data-driven icon logic still applies to features without ptr_icon.
            iconImage.isExpression -> {
                Plog.v("SymbolLayer ${this.id} has expression for iconImage: ${iconImage.expression}")
                setProperties(
                    iconImage(
                        Expression.switchCase(
                            Expression.has("ptr_icon"),
                            Expression.get("ptr_icon"),
                            iconImage.expression,
                        ),
                    ),
                )
            }
        }
        is FillLayer -> {
            // Fill color comes from ptr_fill_color when the feature has it. Otherwise it is black
            // when the layer had no color, or the layer's previous color. For example, with a
            // static fill of #FF0000, a feature carrying ptr_fill_color #00FF00 renders green and
            // every other feature renders red.
            when {
                fillColor.isNull -> {
                    Plog.v("FillLayer ${this.id} does not have fillColor set")
                    setProperties(
                        fillColor(
                            Expression.switchCase(
                                Expression.has("ptr_fill_color"),
                                Expression.get("ptr_fill_color"),
                                Expression.literal("#000000"),
                            ),
                        ),
                    )
                }
                fillColor.isValue -> {
                    Plog.v("FillLayer ${this.id} has static fillColor: ${fillColor.value}, setting up for dynamic styling")
                    setProperties(
                        fillColor(
                            Expression.switchCase(
                                Expression.has("ptr_fill_color"),
                                Expression.get("ptr_fill_color"),
                                Expression.literal(fillColor.value as String),
                            ),
                        ),
                    )
                }
                fillColor.isExpression -> {
                    Plog.v("FillLayer ${this.id} has expression for fillColor: ${fillColor.expression}")
                    setProperties(
                        fillColor(
                            Expression.switchCase(
                                Expression.has("ptr_fill_color"),
                                Expression.get("ptr_fill_color"),
                                fillColor.expression,
                            ),
                        ),
                    )
                }
            }
            when {
                // Opacity comes from ptr_opacity when the feature has it; a layer with no opacity
                // set falls back to 1.0, fully opaque. The static value is cast to Number, which
                // accepts whatever numeric boxed type is stored.
                fillOpacity.isNull -> {
                    Plog.v("fillOpacity ${this.id} does not have fillOpacity set")
                    setProperties(
                        fillOpacity(
                            Expression.switchCase(
                                Expression.has("ptr_opacity"),
                                Expression.get("ptr_opacity"),
                                Expression.literal(1.0),
                            ),
                        ),
                    )
                }
                fillOpacity.isValue -> {
                    Plog.v("fillOpacity ${this.id} has static fillOpacity: ${fillOpacity.value}, setting up for dynamic styling")
                    setProperties(
                        fillOpacity(
                            Expression.switchCase(
                                Expression.has("ptr_opacity"),
                                Expression.get("ptr_opacity"),
                                Expression.literal(fillOpacity.value as Number),
                            ),
                        ),
                    )
                }
                fillOpacity.isExpression -> {
                    Plog.v("fillOpacity ${this.id} has expression for fillOpacity: ${fillOpacity.expression}")
                    setProperties(
                        fillOpacity(
                            Expression.switchCase(
                                Expression.has("ptr_opacity"),
                                Expression.get("ptr_opacity"),
                                fillOpacity.expression,
                            ),
                        ),
                    )
                }
            }
            when {
                fillOpacity.isNull -> {
                    Plog.v("fillOpacity ${this.id} does not have fillOpacity set")
                    setProperties(
                        fillOpacity(
                            Expression.switchCase(
                                Expression.has("ptr_opacity"),
                                Expression.get("ptr_opacity"),
                                Expression.literal(1.0),
                            ),
                        ),
                    )
                }
                fillOpacity.isValue -> {
                    Plog.v("fillOpacity ${this.id} has static fillOpacity: ${fillOpacity.value}, setting up for dynamic styling")
                    setProperties(
                        fillOpacity(
                            Expression.switchCase(
                                Expression.has("ptr_opacity"),
                                Expression.get("ptr_opacity"),
                                Expression.literal(fillOpacity.value as Number),
                            ),
                        ),
                    )
                }
                fillOpacity.isExpression -> {
                    Plog.v("fillOpacity ${this.id} has expression for fillOpacity: ${fillOpacity.expression}")
                    setProperties(
                        fillOpacity(
                            Expression.switchCase(
                                Expression.has("ptr_opacity"),
                                Expression.get("ptr_opacity"),
                                fillOpacity.expression,
                            ),
                        ),
                    )
                }
            }
        }
        is FillExtrusionLayer -> {
            // Extrusion color reads the same ptr_fill_color key as flat fills, so one feature
            // property colors both kinds of layer.
            when {
                fillExtrusionColor.isNull -> {
                    Plog.v("fillExtrusionColor ${this.id} does not have fillColor set")
                    setProperties(
                        fillExtrusionColor(
                            Expression.switchCase(
                                Expression.has("ptr_fill_color"),
                                Expression.get("ptr_fill_color"),
                                Expression.literal("#000000"),
                            ),
                        ),
                    )
                }
                fillExtrusionColor.isValue -> {
                    Plog.v("fillExtrusionColor ${this.id} has static fillColor: ${fillExtrusionColor.value}, setting up for dynamic styling")
                    setProperties(
                        fillExtrusionColor(
                            Expression.switchCase(
                                Expression.has("ptr_fill_color"),
                                Expression.get("ptr_fill_color"),
                                Expression.literal(fillExtrusionColor.value as String),
                            ),
                        ),
                    )
                }
                fillExtrusionColor.isExpression -> {
                    Plog.v("fillExtrusionColor ${this.id} has expression for fillColor: ${fillExtrusionColor.expression}")
                    setProperties(
                        fillExtrusionColor(
                            Expression.switchCase(
                                Expression.has("ptr_fill_color"),
                                Expression.get("ptr_fill_color"),
                                fillExtrusionColor.expression,
                            ),
                        ),
                    )
                }
            }
            when {
                // Extrusion height reads ptr_extrusion_height, the same key that updateFilter
                // compares for dynamic extrusion layers. A layer with no height set falls back to
                // 0.0 for features without the key. When updateFilter runs with styled POIs, such
                // features are filtered out of dynamic extrusion layers anyway.
                fillExtrusionHeight.isNull -> {
                    Plog.v("fillExtrusionHeight ${this.id} does not have extrusionHeight set")
                    setProperties(
                        fillExtrusionHeight(
                            Expression.switchCase(
                                Expression.has("ptr_extrusion_height"),
                                Expression.get("ptr_extrusion_height"),
                                Expression.literal(0.0),
                            ),
                        ),
                    )
                }
                fillExtrusionHeight.isValue -> {
                    Plog.v("fillExtrusionHeight ${this.id} has static extrusionHeight: ${fillExtrusionHeight.value}, setting up for dynamic styling")
                    setProperties(
                        fillExtrusionHeight(
                            Expression.switchCase(
                                Expression.has("ptr_extrusion_height"),
                                Expression.get("ptr_extrusion_height"),
                                Expression.literal(fillExtrusionHeight.value as Number),
                            ),
                        ),
                    )
                }
                fillExtrusionHeight.isExpression -> {
                    Plog.v("fillExtrusionHeight ${this.id} has expression for extrusionHeight: ${fillExtrusionHeight.expression}")
                    setProperties(
                        fillExtrusionHeight(
                            Expression.switchCase(
                                Expression.has("ptr_extrusion_height"),
                                Expression.get("ptr_extrusion_height"),
                                fillExtrusionHeight.expression,
                            ),
                        ),
                    )
                }
            }
        }
        else -> Plog.w("Unsupported dynamic layer type: ${javaClass.simpleName}. Skipping dynamic styling.")
    }
}

/**
 * The getter is true only when the stored visibility value equals Property.VISIBLE. The setter
 * writes VISIBLE for true and NONE for false.
 */
internal var Layer.isVisible: Boolean
    get() = visibility.value == Property.VISIBLE
    set(value) {
        this.setProperties(visibility(if (value) Property.VISIBLE else Property.NONE))
    }

/**
 * Builds a 3D counterpart of a flat fill layer. Only the fill color (static or expression), the
 * zoom range and visibility carry over, and opacity is forced to 1.0. No height, base or filter is
 * set, so the new layer keeps the default height and shows every source feature until a caller
 * adds those.
 */
internal fun FillLayer.cloneAsFillExtrusionLayer(layerId: String, sourceId: String): FillExtrusionLayer {
    val extrusionLayer = FillExtrusionLayer(layerId, sourceId)
    // Clone the fill color property
    if (!fillColor.isNull) {
        // A non-static color is passed on as its expression, so data-driven colors keep working on
        // the extrusion.
        when {
            fillColor.isValue -> {
                val value = fillColor.value as String
                extrusionLayer.setProperties(fillExtrusionColor(value))
            }
            else -> {
                val expression = fillColor.expression
                extrusionLayer.setProperties(fillExtrusionColor(expression))
            }
        }
    }
    // Set opacity to full (1.0) for 3D extrusion layer
    extrusionLayer.setProperties(fillExtrusionOpacity(1.0f))
    // Copying minZoom and maxZoom makes the extrusion appear and disappear at the same zoom levels
    // as the fill layer.
    extrusionLayer.minZoom = minZoom
    extrusionLayer.maxZoom = maxZoom
    // The result is visible even when the source fill layer was hidden.
    extrusionLayer.isVisible = true

    return extrusionLayer
}

/**
 * Copies a symbol layer under a new id and source one property at a time. A property set on the
 * original is copied either as a literal, cast to the type its setter takes, or as its expression;
 * unset properties stay at their style defaults. Filters and transitions are not carried over, and
 * the clone is always visible.
 */
private fun cloneSymbolLayer(layer: SymbolLayer, id: String, source: String): SymbolLayer {
    return SymbolLayer(id, source).apply {
        // Clone Icon Properties
        if (!layer.iconAllowOverlap.isNull) {
            when {
                layer.iconAllowOverlap.isValue -> setProperties(iconAllowOverlap(layer.iconAllowOverlap.value as Boolean))
                else -> setProperties(iconAllowOverlap(layer.iconAllowOverlap.expression))
            }
        }
        if (!layer.iconIgnorePlacement.isNull) {
            when {
                layer.iconIgnorePlacement.isValue -> setProperties(iconIgnorePlacement(layer.iconIgnorePlacement.value as Boolean))
                else -> setProperties(iconIgnorePlacement(layer.iconIgnorePlacement.expression))
            }
        }
        if (!layer.iconOptional.isNull) {
            when {
                layer.iconOptional.isValue -> setProperties(iconOptional(layer.iconOptional.value as Boolean))
                else -> setProperties(iconOptional(layer.iconOptional.expression))
            }
        }
        if (!layer.iconRotationAlignment.isNull) {
            when {
                layer.iconRotationAlignment.isValue -> setProperties(iconRotationAlignment(layer.iconRotationAlignment.value as String))
                else -> setProperties(iconRotationAlignment(layer.iconRotationAlignment.expression))
            }
        }
        if (!layer.iconSize.isNull) {
            when {
                layer.iconSize.isValue -> setProperties(iconSize(layer.iconSize.value as Float))
                else -> setProperties(iconSize(layer.iconSize.expression))
            }
        }
        if (!layer.iconTextFit.isNull) {
            when {
                layer.iconTextFit.isValue -> setProperties(iconTextFit(layer.iconTextFit.value as String))
                else -> setProperties(iconTextFit(layer.iconTextFit.expression))
            }
        }
        if (!layer.iconTextFitPadding.isNull) {
            when {
                // Array-valued properties such as padding, offsets and translations are passed
                // through as Array<Float> in their stored order.
                layer.iconTextFitPadding.isValue -> setProperties(iconTextFitPadding(layer.iconTextFitPadding.value as Array<Float>))
                else -> setProperties(iconTextFitPadding(layer.iconTextFitPadding.expression))
            }
        }
        // iconImage tests isExpression first rather than isValue. For a property that is set, both
        // orders pick the same branch.
        if (!layer.iconImage.isNull) {
            when {
                layer.iconImage.isExpression -> {
                    val expression = layer.iconImage.expression
                    setProperties(iconImage(expression))
                }
                else -> setProperties(iconImage(layer.iconImage.value as String))
            }
        }
        if (!layer.iconRotate.isNull) {
            when {
                layer.iconRotate.isValue -> setProperties(iconRotate(layer.iconRotate.value as Float))
                else -> setProperties(iconRotate(layer.iconRotate.expression))
            }
        }
        if (!layer.iconPadding.isNull) {
            when {
                layer.iconPadding.isValue -> setProperties(iconPadding(layer.iconPadding.value as Array<Float>))
                else -> setProperties(iconPadding(layer.iconPadding.expression))
            }
        }
        if (!layer.iconKeepUpright.isNull) {
            when {
                layer.iconKeepUpright.isValue -> setProperties(iconKeepUpright(layer.iconKeepUpright.value as Boolean))
                else -> setProperties(iconKeepUpright(layer.iconKeepUpright.expression))
            }
        }
        if (!layer.iconOffset.isNull) {
            when {
                layer.iconOffset.isValue -> setProperties(iconOffset(layer.iconOffset.value as Array<Float>))
                else -> setProperties(iconOffset(layer.iconOffset.expression))
            }
        }
        if (!layer.iconAnchor.isNull) {
            when {
                layer.iconAnchor.isValue -> setProperties(iconAnchor(layer.iconAnchor.value as String))
                else -> setProperties(iconAnchor(layer.iconAnchor.expression))
            }
        }
        if (!layer.iconPitchAlignment.isNull) {
            when {
                layer.iconPitchAlignment.isValue -> setProperties(iconPitchAlignment(layer.iconPitchAlignment.value as String))
                else -> setProperties(iconPitchAlignment(layer.iconPitchAlignment.expression))
            }
        }

        // Clone Text Properties
        if (!layer.textPitchAlignment.isNull) {
            when {
                layer.textPitchAlignment.isValue -> setProperties(textPitchAlignment(layer.textPitchAlignment.value as String))
                else -> setProperties(textPitchAlignment(layer.textPitchAlignment.expression))
            }
        }
        if (!layer.textRotationAlignment.isNull) {
            when {
                layer.textRotationAlignment.isValue -> setProperties(textRotationAlignment(layer.textRotationAlignment.value as String))
                else -> setProperties(textRotationAlignment(layer.textRotationAlignment.expression))
            }
        }
        // A static textField is stored as Formatted, so the literal is copied as Formatted and not
        // as a plain String.
        if (!layer.textField.isNull) {
            when {
                layer.textField.isValue -> setProperties(textField((layer.textField.value) as Formatted))
                else -> setProperties(textField(layer.textField.expression))
            }
        }
        if (!layer.textFont.isNull) {
            when {
                layer.textFont.isValue -> setProperties(textFont(layer.textFont.value as Array<String>))
                else -> setProperties(textFont(layer.textFont.expression))
            }
        }
        if (!layer.textSize.isNull) {
            when {
                layer.textSize.isValue -> setProperties(textSize(layer.textSize.value as Float))
                else -> setProperties(textSize(layer.textSize.expression))
            }
        }
        if (!layer.textMaxWidth.isNull) {
            when {
                layer.textMaxWidth.isValue -> setProperties(textMaxWidth(layer.textMaxWidth.value as Float))
                else -> setProperties(textMaxWidth(layer.textMaxWidth.expression))
            }
        }
        if (!layer.textLineHeight.isNull) {
            when {
                layer.textLineHeight.isValue -> setProperties(textLineHeight(layer.textLineHeight.value as Float))
                else -> setProperties(textLineHeight(layer.textLineHeight.expression))
            }
        }
        if (!layer.textLetterSpacing.isNull) {
            when {
                layer.textLetterSpacing.isValue -> setProperties(textLetterSpacing(layer.textLetterSpacing.value as Float))
                else -> setProperties(textLetterSpacing(layer.textLetterSpacing.expression))
            }
        }
        if (!layer.textJustify.isNull) {
            when {
                layer.textJustify.isValue -> setProperties(textJustify(layer.textJustify.value as String))
                else -> setProperties(textJustify(layer.textJustify.expression))
            }
        }
        if (!layer.textRadialOffset.isNull) {
            when {
                layer.textRadialOffset.isValue -> setProperties(textRadialOffset(layer.textRadialOffset.value as Float))
                else -> setProperties(textRadialOffset(layer.textRadialOffset.expression))
            }
        }
        // Variable anchors are copied as a whole array or expression, which keeps the candidate
        // anchors in the same order for placement.
        if (!layer.textVariableAnchor.isNull) {
            when {
                layer.textVariableAnchor.isValue -> setProperties(
                    textVariableAnchor(
                        layer.textVariableAnchor.value as Array<String>,
                    ),
                )
                else ->
                    setProperties(
                        textVariableAnchor(
                            layer.textVariableAnchor.expression,
                        ),
                    )
            }
        }
        if (!layer.textAnchor.isNull) {
            when {
                layer.textAnchor.isValue -> setProperties(textAnchor(layer.textAnchor.value as String))
                else -> setProperties(textAnchor(layer.textAnchor.expression))
            }
        }
        if (!layer.textMaxAngle.isNull) {
            when {
                layer.textMaxAngle.isValue -> setProperties(textMaxAngle(layer.textMaxAngle.value as Float))
                else -> setProperties(textMaxAngle(layer.textMaxAngle.expression))
            }
        }
        if (!layer.textWritingMode.isNull) {
            when {
                layer.textWritingMode.isValue -> setProperties(textWritingMode(layer.textWritingMode.value as Array<String>))
                else -> setProperties(textWritingMode(layer.textWritingMode.expression))
            }
        }
        if (!layer.textRotate.isNull) {
            when {
                layer.textRotate.isValue -> setProperties(textRotate(layer.textRotate.value as Float))
                else -> setProperties(textRotate(layer.textRotate.expression))
            }
        }
        if (!layer.textPadding.isNull) {
            when {
                layer.textPadding.isValue -> setProperties(textPadding(layer.textPadding.value as Float))
                else -> setProperties(textPadding(layer.textPadding.expression))
            }
        }
        if (!layer.textKeepUpright.isNull) {
            when {
                layer.textKeepUpright.isValue -> setProperties(textKeepUpright(layer.textKeepUpright.value as Boolean))
                else -> setProperties(textKeepUpright(layer.textKeepUpright.expression))
            }
        }
        if (!layer.textTransform.isNull) {
            when {
                layer.textTransform.isValue -> setProperties(textTransform(layer.textTransform.value as String))
                else -> setProperties(textTransform(layer.textTransform.expression))
            }
        }
        if (!layer.textOffset.isNull) {
            when {
                layer.textOffset.isValue -> setProperties(textOffset(layer.textOffset.value as Array<Float>))
                else -> setProperties(textOffset(layer.textOffset.expression))
            }
        }
        if (!layer.textAllowOverlap.isNull) {
            when {
                layer.textAllowOverlap.isValue -> setProperties(textAllowOverlap(layer.textAllowOverlap.value as Boolean))
                else -> setProperties(textAllowOverlap(layer.textAllowOverlap.expression))
            }
        }
        if (!layer.textIgnorePlacement.isNull) {
            when {
                layer.textIgnorePlacement.isValue -> setProperties(textIgnorePlacement(layer.textIgnorePlacement.value as Boolean))
                else -> setProperties(textIgnorePlacement(layer.textIgnorePlacement.expression))
            }
        }
        if (!layer.textOptional.isNull) {
            when {
                layer.textOptional.isValue -> setProperties(textOptional(layer.textOptional.value as Boolean))
                else -> setProperties(textOptional(layer.textOptional.expression))
            }
        }
        // Paint properties such as opacity, colors, halos and translation follow the layout
        // properties. Static colors are copied in their stored string form.
        if (!layer.iconOpacity.isNull) {
            when {
                layer.iconOpacity.isValue -> setProperties(iconOpacity(layer.iconOpacity.value as Float))
                else -> setProperties(iconOpacity(layer.iconOpacity.expression))
            }
        }
        if (!layer.iconColor.isNull) {
            when {
                layer.iconColor.isValue -> setProperties(iconColor(layer.iconColor.value as String))
                else -> setProperties(iconColor(layer.iconColor.expression))
            }
        }
        if (!layer.iconHaloColor.isNull) {
            when {
                layer.iconHaloColor.isValue -> setProperties(iconHaloColor(layer.iconHaloColor.value as String))
                else -> setProperties(iconHaloColor(layer.iconHaloColor.expression))
            }
        }
        if (!layer.iconHaloWidth.isNull) {
            when {
                layer.iconHaloWidth.isValue -> setProperties(iconHaloWidth(layer.iconHaloWidth.value as Float))
                else -> setProperties(iconHaloWidth(layer.iconHaloWidth.expression))
            }
        }
        if (!layer.iconHaloBlur.isNull) {
            when {
                layer.iconHaloBlur.isValue -> setProperties(iconHaloBlur(layer.iconHaloBlur.value as Float))
                else -> setProperties(iconHaloBlur(layer.iconHaloBlur.expression))
            }
        }
        if (!layer.iconTranslate.isNull) {
            when {
                layer.iconTranslate.isValue -> setProperties(iconTranslate(layer.iconTranslate.value as Array<Float>))
                else -> setProperties(iconTranslate(layer.iconTranslate.expression))
            }
        }
        if (!layer.iconTranslateAnchor.isNull) {
            when {
                layer.iconTranslateAnchor.isValue -> setProperties(iconTranslateAnchor(layer.iconTranslateAnchor.value as String))
                else -> setProperties(iconTranslateAnchor(layer.iconTranslateAnchor.expression))
            }
        }
        if (!layer.textOpacity.isNull) {
            when {
                layer.textOpacity.isValue -> setProperties(textOpacity(layer.textOpacity.value as Float))
                else -> setProperties(textOpacity(layer.textOpacity.expression))
            }
        }
        if (!layer.textColor.isNull) {
            when {
                layer.textColor.isValue -> setProperties(textColor(layer.textColor.value as String))
                else -> setProperties(textColor(layer.textColor.expression))
            }
        }
        if (!layer.textHaloColor.isNull) {
            when {
                layer.textHaloColor.isValue -> setProperties(textHaloColor(layer.textHaloColor.value as String))
                else -> setProperties(textHaloColor(layer.textHaloColor.expression))
            }
        }
        if (!layer.textHaloWidth.isNull) {
            when {
                layer.textHaloWidth.isValue -> setProperties(textHaloWidth(layer.textHaloWidth.value as Float))
                else -> setProperties(textHaloWidth(layer.textHaloWidth.expression))
            }
        }
        if (!layer.textHaloBlur.isNull) {
            when {
                layer.textHaloBlur.isValue -> setProperties(textHaloBlur(layer.textHaloBlur.value as Float))
                else -> setProperties(textHaloBlur(layer.textHaloBlur.expression))
            }
        }
        if (!layer.textTranslate.isNull) {
            when {
                layer.textTranslate.isValue -> setProperties(textTranslate(layer.textTranslate.value as Array<Float>))
                else -> setProperties(textTranslate(layer.textTranslate.expression))
            }
        }
        if (!layer.textTranslateAnchor.isNull) {
            when {
                layer.textTranslateAnchor.isValue -> setProperties(textTranslateAnchor(layer.textTranslateAnchor.value as String))
                else -> setProperties(textTranslateAnchor(layer.textTranslateAnchor.expression))
            }
        }
        // The symbol placement properties finish the copy. Keeping symbolSortKey and symbolZOrder
        // gives colliding symbols the same priority as on the original layer.
        if (!layer.symbolSpacing.isNull) {
            when {
                layer.symbolSpacing.isValue -> setProperties(symbolSpacing(layer.symbolSpacing.value as Float))
                else -> setProperties(symbolSpacing(layer.symbolSpacing.expression))
            }
        }
        if (!layer.symbolPlacement.isNull) {
            when {
                layer.symbolPlacement.isValue -> setProperties(symbolPlacement(layer.symbolPlacement.value as String))
                else -> setProperties(symbolPlacement(layer.symbolPlacement.expression))
            }
        }
        if (!layer.symbolZOrder.isNull) {
            when {
                layer.symbolZOrder.isValue -> setProperties(symbolZOrder(layer.symbolZOrder.value as String))
                else -> setProperties(symbolZOrder(layer.symbolZOrder.expression))
            }
        }
        if (!layer.symbolSortKey.isNull) {
            when {
                layer.symbolSortKey.isValue -> setProperties(symbolSortKey(layer.symbolSortKey.value as Float))
                else -> setProperties(symbolSortKey(layer.symbolSortKey.expression))
            }
        }
        if (!layer.symbolAvoidEdges.isNull) {
            when {
                layer.symbolAvoidEdges.isValue -> setProperties(symbolAvoidEdges(layer.symbolAvoidEdges.value as Boolean))
                else -> setProperties(symbolAvoidEdges(layer.symbolAvoidEdges.expression))
            }
        }
        // The zoom range is copied and visibility is forced on, whatever the source layer's
        // visibility was.
        minZoom = layer.minZoom
        maxZoom = layer.maxZoom
        isVisible = true
    }
}

/**
 * Copies a flat fill layer under a new id and source. Each property that is set is copied as a
 * literal or an expression and logged verbosely. Then the five fill transitions are assigned from
 * the original, so animated property changes keep the same timing. The filter is not copied and
 * the clone is always visible.
 */
private fun cloneFillLayer(layer: FillLayer, id: String, source: String): FillLayer {
    return FillLayer(id, source).apply {
        if (!layer.fillAntialias.isNull) {
            when {
                layer.fillAntialias.isValue -> {
                    Plog.v("Cloning fillAntialias with value ${layer.fillAntialias.value} for layer $id")
                    setProperties(fillAntialias(layer.fillAntialias.value as Boolean))
                }
                else -> {
                    Plog.v("Cloning fillAntialias with expression ${layer.fillAntialias.expression} for layer $id")
                    setProperties(fillAntialias(layer.fillAntialias.expression))
                }
            }
        }
        if (!layer.fillOpacity.isNull) {
            when {
                layer.fillOpacity.isValue -> {
                    Plog.v("Cloning fillOpacity with value ${layer.fillOpacity.value} for layer $id")
                    setProperties(fillOpacity(layer.fillOpacity.value as Float))
                }
                else -> {
                    Plog.v("Cloning fillOpacity with expression ${layer.fillOpacity.expression} for layer $id")
                    setProperties(fillOpacity(layer.fillOpacity.expression))
                }
            }
        }
        if (!layer.fillColor.isNull) {
            when {
                // fillColor tests isExpression first; a static color falls to the else branch and
                // is cast to String.
                layer.fillColor.isExpression -> {
                    Plog.v("Cloning fillColor with expression ${layer.fillColor.expression} for layer $id")
                    setProperties(fillColor(layer.fillColor.expression))
                }
                else -> {
                    Plog.v("Cloning fillColor with value ${layer.fillColor.value} for layer $id")
                    setProperties(fillColor(layer.fillColor.value as String))
                }
            }
        }
        if (!layer.fillOutlineColor.isNull) {
            when {
                layer.fillOutlineColor.isValue -> {
                    Plog.v("Cloning fillOutlineColor with value ${layer.fillOutlineColor.value} for layer $id")
                    setProperties(fillOutlineColor(layer.fillOutlineColor.value as String))
                }
                else -> {
                    Plog.v("Cloning fillOutlineColor with expression ${layer.fillOutlineColor.expression} for layer $id")
                    setProperties(fillOutlineColor(layer.fillOutlineColor.expression))
                }
            }
        }
        if (!layer.fillTranslate.isNull) {
            when {
                layer.fillTranslate.isValue -> {
                    Plog.v("Cloning fillTranslate with value ${layer.fillTranslate.value} for layer $id")
                    setProperties(fillTranslate(layer.fillTranslate.value as Array<Float>))
                }
                else -> {
                    Plog.v("Cloning fillTranslate with expression ${layer.fillTranslate.expression} for layer $id")
                    setProperties(fillTranslate(layer.fillTranslate.expression))
                }
            }
        }
        if (!layer.fillTranslateAnchor.isNull) {
            when {
                layer.fillTranslateAnchor.isValue -> {
                    Plog.v("Cloning fillTranslateAnchor with value ${layer.fillTranslateAnchor.value} for layer $id")
                    setProperties(fillTranslateAnchor(layer.fillTranslateAnchor.value as String))
                }
                else -> {
                    Plog.v("Cloning fillTranslateAnchor with expression ${layer.fillTranslateAnchor.expression} for layer $id")
                    setProperties(fillTranslateAnchor(layer.fillTranslateAnchor.expression))
                }
            }
        }
        if (!layer.fillPattern.isNull) {
            when {
                layer.fillPattern.isValue -> {
                    Plog.v("Cloning fillPattern with value ${layer.fillPattern.value} for layer $id")
                    setProperties(fillPattern(layer.fillPattern.value as String))
                }
                else -> {
                    Plog.v("Cloning fillPattern with expression ${layer.fillPattern.expression} for layer $id")
                    setProperties(fillPattern(layer.fillPattern.expression))
                }
            }
        }
        if (!layer.fillSortKey.isNull) {
            when {
                layer.fillSortKey.isValue -> {
                    Plog.v("Cloning fillSortKey with value ${layer.fillSortKey.value} for layer $id")
                    setProperties(fillSortKey(layer.fillSortKey.value as Float))
                }
                else -> {
                    Plog.v("Cloning fillSortKey with expression ${layer.fillSortKey.expression} for layer $id")
                    setProperties(fillSortKey(layer.fillSortKey.expression))
                }
            }
        }
        // The transition options are assigned from the original layer's getters, one property at a
        // time, before the zoom range and visibility are set.
        Plog.v("Cloning translate transitions for FillLayer $id")
        fillTranslateTransition = layer.fillTranslateTransition
        Plog.v("Cloning opacity transition for FillLayer $id")
        fillOpacityTransition = layer.fillOpacityTransition
        Plog.v("Cloning color transition for FillLayer $id")
        fillColorTransition = layer.fillColorTransition
        Plog.v("Cloning outline color transition for FillLayer $id")
        fillOutlineColorTransition = layer.fillOutlineColorTransition
        Plog.v("Cloning pattern transition for FillLayer $id")
        fillPatternTransition = layer.fillPatternTransition
        minZoom = layer.minZoom
        maxZoom = layer.maxZoom
        isVisible = true
    }
}

/**
 * Copies a fill-extrusion layer: every set paint property, including height and base, then all six
 * transitions, the zoom range and forced visibility. The filter is not carried over.
 */
private fun cloneFillExtrusionLayer(layer: FillExtrusionLayer, id: String, source: String): FillExtrusionLayer {
    return FillExtrusionLayer(id, source).apply {
        if (!layer.fillExtrusionOpacity.isNull) {
            when {
                layer.fillExtrusionOpacity.isValue -> setProperties(fillExtrusionOpacity(layer.fillExtrusionOpacity.value as Float))
                else -> setProperties(fillExtrusionOpacity(layer.fillExtrusionOpacity.expression))
            }
        }
        if (!layer.fillExtrusionColor.isNull) {
            when {
                layer.fillExtrusionColor.isValue -> setProperties(fillExtrusionColor(layer.fillExtrusionColor.value as String))
                else -> setProperties(fillExtrusionColor(layer.fillExtrusionColor.expression))
            }
        }
        if (!layer.fillExtrusionTranslate.isNull) {
            when {
                layer.fillExtrusionTranslate.isValue -> setProperties(fillExtrusionTranslate(layer.fillExtrusionTranslate.value as Array<Float>))
                else -> setProperties(fillExtrusionTranslate(layer.fillExtrusionTranslate.expression))
            }
        }
        if (!layer.fillExtrusionTranslateAnchor.isNull) {
            when {
                layer.fillExtrusionTranslateAnchor.isValue -> setProperties(fillExtrusionTranslateAnchor(layer.fillExtrusionTranslateAnchor.value as String))
                else -> setProperties(fillExtrusionTranslateAnchor(layer.fillExtrusionTranslateAnchor.expression))
            }
        }
        if (!layer.fillExtrusionPattern.isNull) {
            when {
                layer.fillExtrusionPattern.isValue -> setProperties(fillExtrusionPattern(layer.fillExtrusionPattern.value as String))
                else -> setProperties(fillExtrusionPattern(layer.fillExtrusionPattern.expression))
            }
        }
        // Height and base are copied as Float literals or expressions. Without them the clone
        // would fall back to the style defaults and lose the original's extrusion shape.
        if (!layer.fillExtrusionHeight.isNull) {
            when {
                layer.fillExtrusionHeight.isValue -> setProperties(fillExtrusionHeight(layer.fillExtrusionHeight.value as Float))
                else -> setProperties(fillExtrusionHeight(layer.fillExtrusionHeight.expression))
            }
        }
        if (!layer.fillExtrusionBase.isNull) {
            when {
                layer.fillExtrusionBase.isValue -> setProperties(fillExtrusionBase(layer.fillExtrusionBase.value as Float))
                else -> setProperties(fillExtrusionBase(layer.fillExtrusionBase.expression))
            }
        }
        if (!layer.fillExtrusionVerticalGradient.isNull) {
            when {
                layer.fillExtrusionVerticalGradient.isValue -> setProperties(fillExtrusionVerticalGradient(layer.fillExtrusionVerticalGradient.value as Boolean))
                else ->
                    setProperties(
                        fillExtrusionVerticalGradient(
                            layer.fillExtrusionVerticalGradient.expression,
                        ),
                    )
            }
        }
        // Transition options for base, height, opacity, translate, color and pattern are assigned
        // from the original, so animated changes keep the same duration and delay.
        fillExtrusionBaseTransition = layer.fillExtrusionBaseTransition
        fillExtrusionHeightTransition = layer.fillExtrusionHeightTransition
        fillExtrusionOpacityTransition = layer.fillExtrusionOpacityTransition
        fillExtrusionTranslateTransition = layer.fillExtrusionTranslateTransition
        fillExtrusionColorTransition = layer.fillExtrusionColorTransition
        fillExtrusionPatternTransition = layer.fillExtrusionPatternTransition
        minZoom = layer.minZoom
        maxZoom = layer.maxZoom
        isVisible = true
    }
}

/**
 * Copies a circle layer's set properties with the same literal-or-expression rule, then sets the
 * zoom range and forced visibility. No transitions or filter are carried over.
 */
private fun cloneCircleLayer(layer: CircleLayer, id: String, source: String): CircleLayer {
    return CircleLayer(id, source).apply {
        if (!layer.circleRadius.isNull) {
            when {
                layer.circleRadius.isValue -> setProperties(circleRadius(layer.circleRadius.value as Float))
                else -> setProperties(circleRadius(layer.circleRadius.expression))
            }
        }
        if (!layer.circleColor.isNull) {
            when {
                layer.circleColor.isValue -> setProperties(circleColor(layer.circleColor.value as String))
                else -> setProperties(circleColor(layer.circleColor.expression))
            }
        }
        if (!layer.circleBlur.isNull) {
            when {
                layer.circleBlur.isValue -> setProperties(circleBlur(layer.circleBlur.value as Float))
                else -> setProperties(circleBlur(layer.circleBlur.expression))
            }
        }
        if (!layer.circleOpacity.isNull) {
            when {
                layer.circleOpacity.isValue -> setProperties(circleOpacity(layer.circleOpacity.value as Float))
                else -> setProperties(circleOpacity(layer.circleOpacity.expression))
            }
        }
        if (!layer.circleTranslate.isNull) {
            when {
                layer.circleTranslate.isValue -> setProperties(circleTranslate(layer.circleTranslate.value as Array<Float>))
                else -> setProperties(circleTranslate(layer.circleTranslate.expression))
            }
        }
        if (!layer.circleTranslateAnchor.isNull) {
            when {
                layer.circleTranslateAnchor.isValue -> setProperties(circleTranslateAnchor(layer.circleTranslateAnchor.value as String))
                else -> setProperties(circleTranslateAnchor(layer.circleTranslateAnchor.expression))
            }
        }
        if (!layer.circlePitchScale.isNull) {
            when {
                layer.circlePitchScale.isValue -> setProperties(circlePitchScale(layer.circlePitchScale.value as String))
                else -> setProperties(circlePitchScale(layer.circlePitchScale.expression))
            }
        }
        if (!layer.circlePitchAlignment.isNull) {
            when {
                layer.circlePitchAlignment.isValue -> setProperties(circlePitchAlignment(layer.circlePitchAlignment.value as String))
                else -> setProperties(circlePitchAlignment(layer.circlePitchAlignment.expression))
            }
        }
        if (!layer.circleStrokeWidth.isNull) {
            when {
                layer.circleStrokeWidth.isValue -> setProperties(circleStrokeWidth(layer.circleStrokeWidth.value as Float))
                else -> setProperties(circleStrokeWidth(layer.circleStrokeWidth.expression))
            }
        }
        if (!layer.circleStrokeColor.isNull) {
            when {
                layer.circleStrokeColor.isValue -> setProperties(circleStrokeColor(layer.circleStrokeColor.value as String))
                else -> setProperties(circleStrokeColor(layer.circleStrokeColor.expression))
            }
        }
        if (!layer.circleStrokeOpacity.isNull) {
            when {
                layer.circleStrokeOpacity.isValue -> setProperties(circleStrokeOpacity(layer.circleStrokeOpacity.value as Float))
                else -> setProperties(circleStrokeOpacity(layer.circleStrokeOpacity.expression))
            }
        }
        minZoom = layer.minZoom
        maxZoom = layer.maxZoom
        isVisible = true
    }
}

/**
 * Copies the five heatmap paint properties with the same literal-or-expression rule, then sets the
 * zoom range and forced visibility. No transitions or filter are carried over.
 */
private fun cloneHeatmapLayer(layer: HeatmapLayer, id: String, source: String): HeatmapLayer {
    return HeatmapLayer(id, source).apply {
        if (!layer.heatmapRadius.isNull) {
            when {
                layer.heatmapRadius.isValue -> setProperties(heatmapRadius(layer.heatmapRadius.value as Float))
                else -> setProperties(heatmapRadius(layer.heatmapRadius.expression))
            }
        }
        if (!layer.heatmapWeight.isNull) {
            when {
                layer.heatmapWeight.isValue -> setProperties(heatmapWeight(layer.heatmapWeight.value as Float))
                else -> setProperties(heatmapWeight(layer.heatmapWeight.expression))
            }
        }
        if (!layer.heatmapIntensity.isNull) {
            when {
                layer.heatmapIntensity.isValue -> setProperties(heatmapIntensity(layer.heatmapIntensity.value as Float))
                else -> setProperties(heatmapIntensity(layer.heatmapIntensity.expression))
            }
        }
        if (!layer.heatmapColor.isNull) {
            when {
                layer.heatmapColor.isValue -> setProperties(heatmapColor(layer.heatmapColor.value as String))
                else -> setProperties(heatmapColor(layer.heatmapColor.expression))
            }
        }
        if (!layer.heatmapOpacity.isNull) {
            when {
                layer.heatmapOpacity.isValue -> setProperties(heatmapOpacity(layer.heatmapOpacity.value as Float))
                else -> setProperties(heatmapOpacity(layer.heatmapOpacity.expression))
            }
        }
        minZoom = layer.minZoom
        maxZoom = layer.maxZoom
        isVisible = true
    }
}

/**
 * Copies a line layer's layout and paint properties, including dash array, pattern and gradient,
 * with the same literal-or-expression rule. Zoom range and visibility follow; transitions and the
 * filter are not copied.
 */
private fun cloneLineLayer(layer: LineLayer, id: String, source: String): LineLayer {
    return LineLayer(id, source).apply {
        if (!layer.lineCap.isNull) {
            when {
                layer.lineCap.isValue -> setProperties(lineCap(layer.lineCap.value as String))
                else -> setProperties(lineCap(layer.lineCap.expression))
            }
        }
        if (!layer.lineJoin.isNull) {
            when {
                layer.lineJoin.isValue -> setProperties(lineJoin(layer.lineJoin.value as String))
                else -> setProperties(lineJoin(layer.lineJoin.expression))
            }
        }
        if (!layer.lineMiterLimit.isNull) {
            when {
                layer.lineMiterLimit.isValue -> setProperties(lineMiterLimit(layer.lineMiterLimit.value as Float))
                else -> setProperties(lineMiterLimit(layer.lineMiterLimit.expression))
            }
        }
        if (!layer.lineRoundLimit.isNull) {
            when {
                layer.lineRoundLimit.isValue -> setProperties(lineRoundLimit(layer.lineRoundLimit.value as Float))
                else -> setProperties(lineRoundLimit(layer.lineRoundLimit.expression))
            }
        }
        if (!layer.lineOpacity.isNull) {
            when {
                layer.lineOpacity.isValue -> setProperties(lineOpacity(layer.lineOpacity.value as Float))
                else -> setProperties(lineOpacity(layer.lineOpacity.expression))
            }
        }
        if (!layer.lineColor.isNull) {
            when {
                layer.lineColor.isValue -> setProperties(lineColor(layer.lineColor.value as String))
                else -> setProperties(lineColor(layer.lineColor.expression))
            }
        }
        if (!layer.lineTranslate.isNull) {
            when {
                layer.lineTranslate.isValue -> setProperties(lineTranslate(layer.lineTranslate.value as Array<Float>))
                else -> setProperties(lineTranslate(layer.lineTranslate.expression))
            }
        }
        if (!layer.lineTranslateAnchor.isNull) {
            when {
                layer.lineTranslateAnchor.isValue -> setProperties(lineTranslateAnchor(layer.lineTranslateAnchor.value as String))
                else -> setProperties(lineTranslateAnchor(layer.lineTranslateAnchor.expression))
            }
        }
        if (!layer.lineWidth.isNull) {
            when {
                layer.lineWidth.isValue -> setProperties(lineWidth(layer.lineWidth.value as Float))
                else -> setProperties(lineWidth(layer.lineWidth.expression))
            }
        }
        if (!layer.lineGapWidth.isNull) {
            when {
                layer.lineGapWidth.isValue -> setProperties(lineGapWidth(layer.lineGapWidth.value as Float))
                else -> setProperties(lineGapWidth(layer.lineGapWidth.expression))
            }
        }
        if (!layer.lineOffset.isNull) {
            when {
                layer.lineOffset.isValue -> setProperties(lineOffset(layer.lineOffset.value as Float))
                else -> setProperties(lineOffset(layer.lineOffset.expression))
            }
        }
        if (!layer.lineBlur.isNull) {
            when {
                layer.lineBlur.isValue -> setProperties(lineBlur(layer.lineBlur.value as Float))
                else -> setProperties(lineBlur(layer.lineBlur.expression))
            }
        }
        if (!layer.lineDasharray.isNull) {
            when {
                layer.lineDasharray.isValue -> setProperties(lineDasharray(layer.lineDasharray.value as Array<Float>))
                else -> setProperties(lineDasharray(layer.lineDasharray.expression))
            }
        }
        if (!layer.linePattern.isNull) {
            when {
                layer.linePattern.isValue -> setProperties(linePattern(layer.linePattern.value as String))
                else -> setProperties(linePattern(layer.linePattern.expression))
            }
        }
        if (!layer.lineGradient.isNull) {
            when {
                layer.lineGradient.isValue -> setProperties(lineGradient(layer.lineGradient.value as String))
                else -> setProperties(lineGradient(layer.lineGradient.expression))
            }
        }
        minZoom = layer.minZoom
        maxZoom = layer.maxZoom
        isVisible = true
    }
}

/**
 * Dispatches to the matching clone function by concrete type. Any other subtype, such as a raster
 * or background layer, throws IllegalArgumentException, so only the six listed kinds can be
 * cloned.
 */
internal fun Layer.clone(layerId: String, sourceId: String): Layer = when (this) {
    is SymbolLayer -> cloneSymbolLayer(this, layerId, sourceId)
    is FillLayer -> cloneFillLayer(this, layerId, sourceId)
    is FillExtrusionLayer -> cloneFillExtrusionLayer(this, layerId, sourceId)
    is CircleLayer -> cloneCircleLayer(this, layerId, sourceId)
    is LineLayer -> cloneLineLayer(this, layerId, sourceId)
    is HeatmapLayer -> cloneHeatmapLayer(this, layerId, sourceId)
    else -> throw IllegalArgumentException("Unsupported layer type for cloning: ${javaClass.simpleName}")
}

/**
 * Inside each branch the smart cast makes sourceId resolve to the subtype's own member, because
 * Kotlin prefers members over extensions, so this getter does not call itself. Any other layer
 * type throws IllegalArgumentException.
 */
internal val Layer.sourceId: String
    get() = when (this) {
        is SymbolLayer -> sourceId
        is FillLayer -> sourceId
        is FillExtrusionLayer -> sourceId
        is CircleLayer -> sourceId
        is LineLayer -> sourceId
        is HeatmapLayer -> sourceId
        else -> throw IllegalArgumentException("Unsupported layer type for getting source ID: ${javaClass.simpleName}")
    }

/**
 * After the smart cast, the subtype's member setFilter wins over this extension, so each branch
 * calls MapLibre directly. Unsupported subtypes are silently ignored, which means updateFilter has
 * no effect on them.
 */
internal fun Layer.setFilter(expression: Expression) {
    when (this) {
        is SymbolLayer -> setFilter(expression)
        is FillLayer -> setFilter(expression)
        is FillExtrusionLayer -> setFilter(expression)
        is CircleLayer -> setFilter(expression)
        is LineLayer -> setFilter(expression)
        is HeatmapLayer -> setFilter(expression)
    }
}

/**
 * Returns null for unsupported subtypes and for layers with no filter, which makes hasLevelFilter
 * false for both.
 */
internal val Layer.filter: Expression?
    get() = when (this) {
        is SymbolLayer -> filter
        is FillLayer -> filter
        is FillExtrusionLayer -> filter
        is CircleLayer -> filter
        is LineLayer -> filter
        is HeatmapLayer -> filter
        else -> null
    }

/**
 * This is a substring test on the expression's string form, so any occurrence of lvl counts,
 * whether it is a property name or part of another string.
 */
internal val Layer.hasLevelFilter: Boolean
    get() = this.filter?.toString()?.contains("lvl") == true

/**
 * Looks up layers by the feature's typeCode, using the naming rule in the overload below.
 */
internal fun Style.getLayers(ptrFeature: PTRFeature): List<Layer> = getLayers(ptrFeature.typeCode)

/**
 * Keeps layers whose id ends with _<typeCode>_ptr, in the style's layer order. For typeCode room,
 * a layer named fill_room_ptr matches, while fill_room does not.
 */
internal fun Style.getLayers(typeCode: String): List<Layer> {
    return layers.filter { it.id.endsWith("_${typeCode}_ptr") }
}

/**
 * The POI lists default to null, so a call with only a level applies just the level and persona
 * clauses.
 */
internal fun Style.updateFilter(
    level: Level?,
    visiblePois: List<Poi>? = null,
    hiddenPois: List<Poi>? = null,
    styledPois: List<Poi>? = null,
) {
    // Every layer receives the same inputs, and the guard at the top of each layer's updateFilter
    // decides whether that layer is touched.
    layers.forEach { it.updateFilter(level, visiblePois, hiddenPois, styledPois) }
}

/**
 * The _ptr suffix makes updateFilter process a layer even when its current filter has no lvl
 * clause.
 */
internal val Layer.isPTRLayer: Boolean get() = id.endsWith("_ptr")

/**
 * Layers with the mapbox-location prefix receive only the level and persona clauses in
 * updateFilter.
 */
internal val Layer.isMapboxLocationLayer: Boolean get() = id.startsWith("mapbox-location")

/**
 * The test is delegated to PTRMapLayer.isCustomDrawingLayer. Layers that pass it get the
 * customLayerId clause in updateFilter.
 */
internal val Layer.isCustomLayer: Boolean get() = PTRMapLayer.isCustomDrawingLayer(this)

/**
 * True only when the id equals the identifier that PTRMapLayer.getInternalIdentifier returns for
 * mark-my-car.
 */
internal val Layer.isMarkMyCarLayer: Boolean get() = id == PTRMapLayer.getInternalIdentifier("mark-my-car")

internal val Layer.isPortalLayer: Boolean get() = id == PTRMapLayer.getInternalIdentifier("route-portal")

internal val Layer.isRouteLayer: Boolean get() = id == "route_default_ptr"

/**
 * updateFilter lets the select layer keep styled POIs instead of excluding them.
 */
internal val Layer.isSelectLayer: Boolean get() = id == "symbol_selected_ptr"

/**
 * The dynamic_ prefix enables addDynamicLayerProperties and the styled-POI branch for dynamic
 * layers in updateFilter.
 */
internal val Layer.isDynamicLayer: Boolean get() = id.startsWith("dynamic_")

/**
 * These are substring tests, so the outline name can sit anywhere in the layer id.
 */
internal val Layer.isBuildingOutline: Boolean get() = id.contains("building-outline")

internal val Layer.isSiteOutline: Boolean get() = id.contains("site-outline")

/**
 * Decides whether this layer draws POIs of the level's site: its id must end with <poiType>_ptr
 * for one of the site's POI types. The type codes are cached per site identifier in
 * PoiTypeCodes.cache.
 */
private fun Layer.isPoiLayer(level: Level?): Boolean {
    if (level == null)
    {
        return false
    }
    val site = level.building.site
    val siteIdentifier = site.identifier
    // Try to get from cache first
    val poiTypeCodes = PoiTypeCodes.cache[siteIdentifier] ?: run {
        // Cache miss - fetch site POI types
        Plog.v("Cache miss for site $siteIdentifier - fetching POI types")
        // A missing Pointr instance or POI manager yields no types for this call, so every layer
        // counts as a non-POI layer.
        val sitePoiTypes = Pointr.getPointr()?.poiManager?.getAllPoiTypes(site)
        val codes = mutableSetOf<String>()
        sitePoiTypes?.forEach { poiType ->
            codes.add("${poiType}_ptr")
        }
        // Only a non-empty set is cached, so a site with no types, or one queried before the
        // manager is available, is fetched again on every call instead of keeping an empty entry.
        codes.also { if (it.isNotEmpty()) PoiTypeCodes.cache[siteIdentifier] = it }
    }
    // With no known types there are no POI layers, so the POI lists are ignored for this layer.
    if (poiTypeCodes.isEmpty()) {
        return false
    }

    // A linear scan over the site's type codes; the first suffix match returns true. There is no
    // underscore before the type, so an id ending in xroom_ptr also matches the type room.
    for (typeCode in poiTypeCodes) {
        if (id.endsWith(typeCode)) {
            return true
        }
    }
    return false
}

/**
 * Shows or hides the layer.
 */
@JvmName("setLayerVisible")
internal fun Layer.setVisible(visible: Boolean) {
    // Has the same effect as assigning isVisible. The JvmName annotation gives this function a
    // different JVM name from the setVisible method that the isVisible extension setter compiles
    // to, and without it the two JVM signatures would clash.
    setProperties(PropertyFactory.visibility(if (visible) Property.VISIBLE else Property.NONE))
}
