/*
 * Prepares native resources for a core: offline it starts from the create parameter's native
 * resource list and online from null, lets the session reduce that to the missing entries, then
 * has the session prepare them.
 */
package com.lanvatia.core;

import com.lanvatia.cube.param.CoreCreateParam;

import java.util.List;

class ResourceLoadTask implements Runnable {

    ResourceLoadTask(CoreExecutor session, CoreCreateParam createParam) {
        this.session = session;
        this.param = createParam;
    }

    @Override
    public void run() {
        boolean isOnline = param.isOnline();
        List resources = null;
        if (!isOnline) {
            resources = param.getNativeResources();
        }
        resources = session.findMissingResources(resources);
        session.prepareNativeResources(resources);
    }

    private final CoreExecutor session;
    private final CoreCreateParam param;

}
