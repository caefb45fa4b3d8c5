/*
 * One step of a dump run, which reports its outcome as a Boolean.
 */
package com.telnonor.spark.service;

public interface Phase {
    public Boolean executePhase();
}
