// Stand-in for auth.token.TokenRecoveryException, from the ambient SDK's token helpers, which no
// registry serves. Called members only: the failure of a token request that the user can resolve
// through the recovery intent.
package auth.token;

import android.content.Intent;

public class TokenRecoveryException extends Exception {
    private final Intent recoveryIntent;

    public TokenRecoveryException(Intent recoveryIntent) {
        super("User recovery needed");
        this.recoveryIntent = recoveryIntent;
    }

    public Intent getRecoveryIntent() {
        return recoveryIntent;
    }
}
