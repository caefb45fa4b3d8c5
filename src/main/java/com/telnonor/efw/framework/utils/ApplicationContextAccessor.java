/*
 * Spring calls setApplicationContext when it creates this bean. That stores the context in a
 * static field, which the static getters then read.
 */
package com.telnonor.efw.framework.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code that Spring does not create the beans of the running context.
 */
@Component
public class ApplicationContextAccessor implements ApplicationContextAware {

    /**
     * Null until Spring creates the bean, so a getBean call before then throws
     * NullPointerException.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }
}
