package org.mivaro.activity;

/**
 * This interface declares no methods, so implementing it asks nothing of a class.
 */
public interface NavigationDrawerFragment$NavigationDrawerCallbacks
{
}
