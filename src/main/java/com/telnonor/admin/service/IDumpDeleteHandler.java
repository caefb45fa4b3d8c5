/*
 * Contract for deleting a dump by id, reporting success as a boolean.
 */
package com.telnonor.admin.service;

public interface IDumpDeleteHandler {
    public boolean delete(long id);
}
