/*
 * Connects RegistrationHandler's ten injected fields to the dependency graph for the Dagger
 * runtime. attach asks the Linker for one binding per dependency, keyed by the dependency's fully
 * qualified class name. getDependencies reports all of them as members-injection dependencies.
 * injectMembers then copies each binding's get() result into the matching package-visible field of
 * a RegistrationHandler. attach must run before the other two methods, because they read the
 * binding fields it sets.
 */
package com.bratano.app.serversync;

import com.bratano.app.apis.NextbitManager;
import com.bratano.app.data.DataDeleter;
import com.bratano.app.data.DatabaseHelper;
import com.bratano.app.data.UserDetailsStore;
import com.bratano.app.security.Crypto;
import com.bratano.app.sync.NetworkMonitor;
import com.bratano.app.sync.SignInHandler;

import java.util.Set;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

/**
 * A {@link Binding} implementation for
 * {@code com.bratano.app.serversync.RegistrationHandler}.
 *
 */
public final class RegistrationHandler$$InjectAdapter extends Binding<RegistrationHandler>
    implements MembersInjector<RegistrationHandler> {
  /**
   * Each field holds the binding for one injected dependency. They stay null until attach assigns
   * them, and injectMembers reads every one of them.
   */
  private Binding<Crypto> cryptoBinding;
  private Binding<DataDeleter> dataDeleterBinding;
  private Binding<DatabaseHelper> databaseHelperBinding;
  private Binding<FirstSyncPref> firstSyncPrefBinding;
  private Binding<NetworkMonitor> networkMonitorBinding;
  private Binding<NextbitManager> nextbitManagerBinding;
  private Binding<PackageCharacteristicsEvaluator> packageCharacEvalBinding;
  private Binding<SignInHandler> signInHandlerBinding;
  private Binding<SyncManager> syncManagerBinding;
  private Binding<UserDetailsStore> userDetailsStoreBinding;

  public RegistrationHandler$$InjectAdapter() {
    // The provide key is null and the members key carries the members/ prefix, so this binding
    // only injects members into an object that is already built. This fits RegistrationHandler,
    // which is created through its own constructor taking a SyncClientConfig. NOT_SINGLETON marks
    // the binding as unscoped.
    super(null, "members/com.bratano.app.serversync.RegistrationHandler", NOT_SINGLETON, RegistrationHandler.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string is the dependency's fully qualified class name, which is how the graph looks
    // it up. RegistrationHandler.class is passed as the requester, and the lookup uses this
    // adapter's class loader.
    cryptoBinding = (Binding<Crypto>) linker.requestBinding("com.bratano.app.security.Crypto", RegistrationHandler.class, getClass().getClassLoader());
    dataDeleterBinding = (Binding<DataDeleter>) linker.requestBinding("com.bratano.app.data.DataDeleter", RegistrationHandler.class, getClass().getClassLoader());
    databaseHelperBinding = (Binding<DatabaseHelper>) linker.requestBinding("com.bratano.app.data.DatabaseHelper", RegistrationHandler.class, getClass().getClassLoader());
    firstSyncPrefBinding = (Binding<FirstSyncPref>) linker.requestBinding("com.bratano.app.serversync.FirstSyncPref", RegistrationHandler.class, getClass().getClassLoader());
    networkMonitorBinding = (Binding<NetworkMonitor>) linker.requestBinding("com.bratano.app.sync.NetworkMonitor", RegistrationHandler.class, getClass().getClassLoader());
    nextbitManagerBinding = (Binding<NextbitManager>) linker.requestBinding("com.bratano.app.apis.NextbitManager", RegistrationHandler.class, getClass().getClassLoader());
    packageCharacEvalBinding = (Binding<PackageCharacteristicsEvaluator>) linker.requestBinding("com.bratano.app.serversync.PackageCharacteristicsEvaluator", RegistrationHandler.class, getClass().getClassLoader());
    signInHandlerBinding = (Binding<SignInHandler>) linker.requestBinding("com.bratano.app.sync.SignInHandler", RegistrationHandler.class, getClass().getClassLoader());
    syncManagerBinding = (Binding<SyncManager>) linker.requestBinding("com.bratano.app.serversync.SyncManager", RegistrationHandler.class, getClass().getClassLoader());
    userDetailsStoreBinding = (Binding<UserDetailsStore>) linker.requestBinding("com.bratano.app.data.UserDetailsStore", RegistrationHandler.class, getClass().getClassLoader());
  }

  /**
   * Nothing is added to getBindings because no constructor arguments are injected. All ten field
   * bindings go into injectMembersBindings, so the graph links them before injectMembers is used.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(cryptoBinding);
    injectMembersBindings.add(dataDeleterBinding);
    injectMembersBindings.add(databaseHelperBinding);
    injectMembersBindings.add(firstSyncPrefBinding);
    injectMembersBindings.add(networkMonitorBinding);
    injectMembersBindings.add(nextbitManagerBinding);
    injectMembersBindings.add(packageCharacEvalBinding);
    injectMembersBindings.add(signInHandlerBinding);
    injectMembersBindings.add(syncManagerBinding);
    injectMembersBindings.add(userDetailsStoreBinding);
  }

  /**
   * Fields are assigned directly from the bindings, so renaming a field in RegistrationHandler
   * must be mirrored here. Each get() hands out whatever instance that binding supplies.
   */
  @Override
  public void injectMembers(RegistrationHandler object) {
    object.mCrypto = cryptoBinding.get();
    object.mDataDeleter = dataDeleterBinding.get();
    object.mDatabaseHelper = databaseHelperBinding.get();
    object.mFirstSyncPref = firstSyncPrefBinding.get();
    object.mNetworkMonitor = networkMonitorBinding.get();
    object.mNextbitManager = nextbitManagerBinding.get();
    object.mPackageCharacEval = packageCharacEvalBinding.get();
    object.mSignInHandler = signInHandlerBinding.get();
    object.mSyncManager = syncManagerBinding.get();
    object.mUserDetailsStore = userDetailsStoreBinding.get();
  }

}
