/*
 * Empty marker type that EulaAcceptListener tests activities against.
 */
package net.fenvato.android;

interface SettingsActivity {
}
