package com.brabevel.ui.map.views.wayfinding

internal object UpdatePathInfoCallback : Function1<String?, Unit> {
    override fun invoke(message: String?) = Unit
}
