/*
 * Supplies a TutorialActivity to a Dagger 1 object graph by creating it or filling its injected
 * fields. The linker first calls attach, which looks up by key the seven bindings the activity's
 * fields need and keeps them in fields. getDependencies then reports those bindings so the graph
 * can link them before use. get builds an activity with its no-argument constructor and hands it
 * to injectMembers, which copies one value from each binding into the matching field. Both get and
 * injectMembers rely on attach having run first, since every binding field is null until then.
 */
package com.bratano.app.deathstar.tutorial;

import com.bratano.app.data.DataDeleter;
import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.SignInHandler;
import com.bratano.app.deathstar.CyanogenAuthUtil;
import com.bratano.app.deathstar.UserAgreements;
import com.bratano.app.sync.NetworkMonitor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for com.bratano.app.deathstar.tutorial.TutorialActivity
 *
 */
public final class TutorialActivity$$InjectAdapter extends Binding<TutorialActivity> implements MembersInjector<TutorialActivity>, Provider<TutorialActivity> {
  /**
   * Binding fields stay null until attach runs; each one feeds one injected field of the activity.
   */
  private Binding<CyanogenAuthUtil> cyanogenAuthUtilBinding;
  private Binding<DataDeleter> dataDeleterBinding;
  private Binding<MetricsTracker> metricsTrackerBinding;
  private Binding<SignInHandler> signInHandlerBinding;
  private Binding<UserAgreements> userAgreementsBinding;
  private Binding<DeviceManager> deviceManagerBinding;
  private Binding<NetworkMonitor> networkMonitorBinding;

  public TutorialActivity$$InjectAdapter() {
    // Passes the provide key, the members-injection key, false for no singleton scope, and the
    // class that requires the binding.
    super("com.bratano.app.deathstar.tutorial.TutorialActivity", "members/com.bratano.app.deathstar.tutorial.TutorialActivity", false, TutorialActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each lookup uses the fully qualified type name as its key and names TutorialActivity as the
    // requirer. The adapter's own class loader is used to load that type.
    cyanogenAuthUtilBinding = (Binding<CyanogenAuthUtil>) linker.requestBinding("com.bratano.app.deathstar.CyanogenAuthUtil", TutorialActivity.class, getClass().getClassLoader());
    dataDeleterBinding = (Binding<DataDeleter>) linker.requestBinding("com.bratano.app.data.DataDeleter", TutorialActivity.class, getClass().getClassLoader());
    metricsTrackerBinding = (Binding<MetricsTracker>) linker.requestBinding("com.bratano.app.sync.MetricsTracker", TutorialActivity.class, getClass().getClassLoader());
    signInHandlerBinding = (Binding<SignInHandler>) linker.requestBinding("com.bratano.app.sync.SignInHandler", TutorialActivity.class, getClass().getClassLoader());
    userAgreementsBinding = (Binding<UserAgreements>) linker.requestBinding("com.bratano.app.deathstar.UserAgreements", TutorialActivity.class, getClass().getClassLoader());
    deviceManagerBinding = (Binding<DeviceManager>) linker.requestBinding("com.bratano.app.localsync.DeviceManager", TutorialActivity.class, getClass().getClassLoader());
    networkMonitorBinding = (Binding<NetworkMonitor>) linker.requestBinding("com.bratano.app.sync.NetworkMonitor", TutorialActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding goes into the members set. The getBindings set stays empty because the
    // activity is built with no constructor arguments.
    injectMembersBindings.add(cyanogenAuthUtilBinding);
    injectMembersBindings.add(dataDeleterBinding);
    injectMembersBindings.add(metricsTrackerBinding);
    injectMembersBindings.add(signInHandlerBinding);
    injectMembersBindings.add(userAgreementsBinding);
    injectMembersBindings.add(deviceManagerBinding);
    injectMembersBindings.add(networkMonitorBinding);
  }

  @Override
  public TutorialActivity get() {
    // Builds a new activity on each call and then fills its fields, so no instance is shared
    // between calls.
    TutorialActivity result = new TutorialActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TutorialActivity object) {
    object.mCyanogenAuthUtil = cyanogenAuthUtilBinding.get();
    object.mDataDeleter = dataDeleterBinding.get();
    object.mMetricsTracker = metricsTrackerBinding.get();
    object.mSignInHandler = signInHandlerBinding.get();
    object.mUserAgreements = userAgreementsBinding.get();
    object.mDeviceManager = deviceManagerBinding.get();
    object.mNetworkMonitor = networkMonitorBinding.get();
  }

}
