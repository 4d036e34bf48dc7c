/*
 * Dagger binding that builds InAppcastingActivity and fills its five @Inject fields. attach asks
 * the Linker for one binding per dependency, keyed by the dependency's fully qualified type name.
 * getDependencies reports those bindings to the graph, and injectMembers reads each binding and
 * casts the result into the matching field. attach has to run before get or injectMembers, because
 * until then the binding fields are null.
 */
package com.bratano.app.ui;

import com.bratano.app.localsync.DeviceManager;
import com.bratano.app.serversync.PackageCharacteristicsEvaluator;
import com.bratano.app.sync.MetricsTracker;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.utils.MediaPlayerHelper;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import javax.inject.Provider;

public final class InAppcastingActivity$$InjectAdapter extends Binding<InAppcastingActivity>
    implements MembersInjector<InAppcastingActivity>, Provider<InAppcastingActivity> {
    /**
     * Held as raw Binding so one field type covers every dependency; injectMembers casts each
     * value back to its concrete type.
     */
    private Binding mediaPlayerHelperBinding;
    private Binding deviceManagerBinding;
    private Binding packageEvaluatorBinding;
    private Binding networkMonitorBinding;
    private Binding metricsTrackerBinding;


    public InAppcastingActivity$$InjectAdapter() {
        // The first key is used when the activity is provided and the "members/" key when only its
        // fields are injected. false marks the binding as not a singleton, so each get() builds a
        // new activity.
        super("com.bratano.app.ui.InAppcastingActivity", "members/com.bratano.app.ui.InAppcastingActivity", false, InAppcastingActivity.class);
    }


    @Override
    public void attach(Linker linker) {
        deviceManagerBinding = linker.requestBinding("com.bratano.app.localsync.DeviceManager", InAppcastingActivity.class, getClass().getClassLoader());
        mediaPlayerHelperBinding = linker.requestBinding("com.bratano.app.utils.MediaPlayerHelper", InAppcastingActivity.class, getClass().getClassLoader());
        metricsTrackerBinding = linker.requestBinding("com.bratano.app.sync.MetricsTracker", InAppcastingActivity.class, getClass().getClassLoader());
        networkMonitorBinding = linker.requestBinding("com.bratano.app.sync.NetworkMonitor", InAppcastingActivity.class, getClass().getClassLoader());
        packageEvaluatorBinding = linker.requestBinding("com.bratano.app.serversync.PackageCharacteristicsEvaluator", InAppcastingActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> required, Set<Binding<?>> dependencies) {
        // All five bindings go into dependencies, and the required set is left empty.
        dependencies.add(deviceManagerBinding);
        dependencies.add(mediaPlayerHelperBinding);
        dependencies.add(metricsTrackerBinding);
        dependencies.add(networkMonitorBinding);
        dependencies.add(packageEvaluatorBinding);
    }


    @Override
    public InAppcastingActivity get() {
        // Builds the activity directly and then fills it the same way injectMembers does for an
        // activity the platform created.
        InAppcastingActivity activity = new InAppcastingActivity();
        injectMembers(activity);
        return activity;
    }

    @Override
    public void injectMembers(InAppcastingActivity object) {
        // Each field is filled from the binding attach requested for its type.
        object.mDeviceManager = (DeviceManager) deviceManagerBinding.get();
        object.mMediaPlayerHelper = (MediaPlayerHelper) mediaPlayerHelperBinding.get();
        object.mMetricsTracker = (MetricsTracker) metricsTrackerBinding.get();
        object.mNetworkMonitor = (NetworkMonitor) networkMonitorBinding.get();
        object.mPackageCharacteristicsEvaluator = (PackageCharacteristicsEvaluator) packageEvaluatorBinding.get();
    }

}
