/*
 * Empty class with no members; it does not implement Repository.
 */
package com.alnovo.codehospitality.repository;

public class MockRepository {
}
