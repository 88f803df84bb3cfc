package com.client.graphics.interfaces.builder.impl.tfa;

/** Small client-side hooks exposed by interfaces built for TFA screens. */
public final class TfaUi {
	private TfaUi() {
	}

	/**
	 * Only these three roots have per-tick work; any other id does nothing.
	 */
	public static void tick(int interfaceId) {
		if (interfaceId == 45460) {
			TfaPartyList.tick();
		} else if (interfaceId == 45860) {
			TfaPartyDetails.tick();
		} else if (interfaceId == TfaStats.ROOT) {
			TfaStats.tick();
		}
	}
}
