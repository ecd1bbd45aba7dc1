package callerex.mobaygames.com;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
