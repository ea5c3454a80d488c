/*
 * Application class that Hilt uses as the root of the app's singleton dependency graph.
 */
package com.jalberen.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class App : Hilt_App()
