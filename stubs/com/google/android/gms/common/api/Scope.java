// Stand-in for Google Play services (com.google.android.gms.common.api.Scope): an access scope
// asked for at sign-in; the stand-in's sign-in needs no account, so it grants every scope.
package com.google.android.gms.common.api;

public final class Scope {
}
