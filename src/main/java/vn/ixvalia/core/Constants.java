package vn.ixvalia.core;

/**
 * The broadcasts that carry the SDK server's answers to the game, as Receiver reads them: the
 * action names the call, and the extra RESPONSE holds the server's JSON text unchanged.
 */
public interface Constants {
    String RESPONSE = "com.mcsdk.response";
    String ACTION_LOGIN = "com.mcsdk.login";
    String ACTION_REGISTER = "com.mcsdk.register";
    String ACTION_CARD_TYPE = "com.mcsdk.cardtype";
    String ACTION_RECHARGE_SCRATCH_CARD = "com.mcsdk.recharge.from.scratch.card";
}
