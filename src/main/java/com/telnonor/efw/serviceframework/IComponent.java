/*
 * Contract of a service component: it takes the payload text and returns the answer text.
 */
package com.telnonor.efw.serviceframework;

public interface IComponent {
    public String executeComponent(String request);
}
