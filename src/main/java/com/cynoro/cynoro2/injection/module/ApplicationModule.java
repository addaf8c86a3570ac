/*
 * Supplies the Application as the Context binding, plus one CynoroService kept for the lifetime of
 * the singleton component.
 */
package com.cynoro.cynoro2.injection.module;

import android.app.Application;
import android.content.Context;

import com.cynoro.cynoro2.remote.CynoroService;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {
    /**
     * Kept for the module's lifetime; provideContext returns it.
     */
    private final Application application;

    public ApplicationModule(Application application) {
        this.application = application;
    }

    @Provides
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    CynoroService provideCynoroService() {
        return CynoroService.Creator.newCynoroService();
    }
}
