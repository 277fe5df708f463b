package com.alnovo.codehospitality.repository;

/**
 * Factory that provides the Repository implementation.
 */

public class RepositoryFactory {
    /**
     * Every call builds a new AppRepository; no instance is shared between callers.
     */
    public static Repository provide() {
        return new AppRepository();
    }
}
