package com.taldaro.testing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.ReplacementServer;

/**
 * Runs the app's tests under Robolectric against the replacement server. The server is started once
 * per JVM, before any app class loads (AppConfig reads its address when it loads), and its classes are
 * shared with every sandbox so that what the app reports can be read back from the tests.
 */
public class AppTestRunner extends RobolectricTestRunner {
    static {
        try {
            ReplacementServer.start();
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /** After each test, in its sandbox: App.finish() ends what the test started (the sandbox keeps app statics). */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            Class.forName(App.class.getName(), true, bootstrappedMethod.getDeclaringClass().getClassLoader())
                    .getMethod("finish").invoke(null);
        } catch (InvocationTargetException e) {
            throw new AssertionError(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            super.afterTest(method, bootstrappedMethod);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("server")
                .build();
    }
}
