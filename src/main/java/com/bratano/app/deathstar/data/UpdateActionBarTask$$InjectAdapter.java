/*
 * Lets the dependency graph fill the injected ActionBarPropertiesUtil field of an
 * UpdateActionBarTask. attach must run before injectMembers: it resolves the util binding that
 * getDependencies reports and injectMembers reads, so calling injectMembers first would
 * dereference a null binding.
 */
package com.bratano.app.deathstar.data;

import com.bratano.app.deathstar.ActionBarPropertiesUtil;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Binding that injects the members of an UpdateActionBarTask instance.
 */
public final class UpdateActionBarTask$$InjectAdapter extends Binding<UpdateActionBarTask>
    implements MembersInjector<UpdateActionBarTask> {
  private Binding utilBinding;

  public UpdateActionBarTask$$InjectAdapter() {
    // The null provide key and the members key mean this binding only injects members of an
    // existing instance, and it is not a singleton.
    super(null, "members/com.bratano.app.deathstar.data.UpdateActionBarTask", false,
        UpdateActionBarTask.class);
  }

  @Override public void attach(Linker linker) {
    utilBinding = linker.requestBinding("com.bratano.app.deathstar.ActionBarPropertiesUtil",
        UpdateActionBarTask.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(utilBinding);
  }

  @Override public void injectMembers(UpdateActionBarTask object) {
    object.mActionBarPropertiesUtil = (ActionBarPropertiesUtil) utilBinding.get();
  }
}
