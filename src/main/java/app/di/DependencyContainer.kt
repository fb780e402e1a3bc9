package app.di

import android.content.Context

/** The SDK's dependencies; AppContainer.init fills the application. */
object DependencyContainer {
    val appModule = AppModule()

    class AppModule {
        val core = CoreModule()
    }

    class CoreModule {
        @Volatile
        var application: Context? = null
    }
}
