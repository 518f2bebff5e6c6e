/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.nd.android.smartcan.vorg;

class UCEnvOrdinalMap {
}
