/* Stand-in for the adcrops SDK's exception (no registry serves the SDK). */
package net.adcrops.sdk.exception;

public class AdcSecurityException extends Exception {
}
