/*
 * Wires InjectorModule.providesMediaPlayerHelper into the injection graph under the
 * MediaPlayerHelper key; get() returns whatever the module builds.
 */
package com.bratano.app;

import com.bratano.app.utils.MediaPlayerHelper;

import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class MediaPlayerHelperFactory extends ProvidesBinding implements Provider {
    private final InjectorModule module;

    @Override
    public Object get() {
        return getMediaPlayerHelper();
    }

    public MediaPlayerHelperFactory(InjectorModule injectorModule) {
        // The method name given here is providesMediaPlayerHelper, with the extra s, matching the
        // module method actually called below.
        super("com.bratano.app.utils.MediaPlayerHelper", true, "com.bratano.app.InjectorModule", "providesMediaPlayerHelper");
        this.module = injectorModule;
        setLibrary(false);
    }

    public MediaPlayerHelper getMediaPlayerHelper() {
        return this.module.providesMediaPlayerHelper();
    }
}
