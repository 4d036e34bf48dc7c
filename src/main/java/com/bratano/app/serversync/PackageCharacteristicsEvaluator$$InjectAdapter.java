package com.bratano.app.serversync;

import com.bratano.app.data.DatabaseHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that injects {@code PackageCharacteristicsEvaluator} instances directly. Use JIT bindings with
 * caution because conflicts introduced by this binding will be hidden (favoring the JIT-bound
 * type instead of failing fast. Only use this for classes that Dagger itself creates directly,
 * such as entry points.
 */
public final class PackageCharacteristicsEvaluator$$InjectAdapter extends Binding implements MembersInjector {
  /**
   * Null until attach runs.
   */
  private Binding databaseHelperBinding;

  public PackageCharacteristicsEvaluator$$InjectAdapter() {
    // This is a members-only binding: it has no provide key and is not a singleton.
    super(null, "members/com.bratano.app.serversync.PackageCharacteristicsEvaluator", false, PackageCharacteristicsEvaluator.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must match the fully qualified type name of the injected field.
    databaseHelperBinding = linker.requestBinding("com.bratano.app.data.DatabaseHelper", PackageCharacteristicsEvaluator.class,
        getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set injectMembersBindings,
      Set fieldBindings) {
    fieldBindings.add(databaseHelperBinding);
  }

  @Override
  public void injectMembers(Object object) {
    injectMembers((PackageCharacteristicsEvaluator) object);
  }

  public void injectMembers(PackageCharacteristicsEvaluator newInstance) {
    // The PackageCharacteristicsEvaluator constructor reads this field right after injection, so
    // attach must already have run.
    newInstance.mDatabaseHelper = (DatabaseHelper) databaseHelperBinding.get();
  }
}
