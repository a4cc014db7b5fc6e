/*
 * Runs tests under Robolectric with one change to sandbox class loading: classes under the package
 * "standin." are not acquired by the instrumenting loader, so they load from the ordinary class
 * loader and their static state is shared across tests instead of rebuilt per sandbox.
 */
package com.pelvolia.xdate;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric, with the stand-in servers (package standin) loaded once, outside the sandbox. */
public class XdateTestRunner extends RobolectricTestRunner {

    public XdateTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.").build();
    }
}
