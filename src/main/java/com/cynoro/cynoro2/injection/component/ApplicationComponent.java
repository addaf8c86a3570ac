/*
 * Singleton Dagger component built from ApplicationModule. Besides injecting the application, it
 * hands out the activity subcomponent. It also exposes the service, the preferences and LogicUtil,
 * so code outside injection, such as the sync jobs, can fetch them.
 */
package com.cynoro.cynoro2.injection.component;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.injection.module.ApplicationModule;
import com.cynoro.cynoro2.remote.CynoroService;
import com.cynoro.cynoro2.util.LogicUtil;
import com.cynoro.cynoro2.util.PreferencesHelper;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(CynoroApplication application);

    ActivityComponent activityComponent();

    CynoroService cynoroService();

    PreferencesHelper preferencesHelper();

    LogicUtil logicUtil();
}
