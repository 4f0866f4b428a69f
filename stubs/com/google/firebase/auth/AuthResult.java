// Stand-in for Firebase Authentication's AuthResult, written for this app.
package com.google.firebase.auth;

public interface AuthResult {
}
