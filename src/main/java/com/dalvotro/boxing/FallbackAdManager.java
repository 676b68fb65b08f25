/*
 * Keeps static references to ad network objects and forwards the activity's create, start and
 * pause callbacks to every one that is non-null. As a FallbackHandler it advances a shared index
 * on each showNextFallbackNetwork call and scans for a slot that maps to a network. A chosen
 * network is marked as a fallback owned by this handler and asked to show itself in its matching
 * child view. All state is static, so every instance shares one index and one set of networks.
 */
package com.dalvotro.boxing;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager implements FallbackHandler {

	/**
	 * Network references stay null until created, and the dispatch methods skip null ones.
	 */
	private static AdmobNetworkOne admobNetworkH;

	private static AdmobNetworkTwo admobNetworkI;

	private static AdmobNetworkThree admobNetworkJ;

	private static AdmobNetworkFour admobNetworkK;

	private static NullAdNetworkOne nullNetworkL;

	private static LeadboltNetworkOne leadboltNetworkM;

	private static LeadboltNetworkTwo leadboltNetworkN;

	private static AdNetworkOne adNetworkO;

	private static NullAdNetworkFour nullNetworkP;

	private static AdNetworkTwo adNetworkQ;

	private static NullAdNetworkFive nullNetworkR;

	private static AdNetworkThree adNetworkS;

	private static NullAdNetworkThree nullNetworkT;

	private static NullAdNetworkTwo nullNetworkU;

	private static AdNetworkFour adNetworkV;

	/**
	 * Position of the last fallback tried: reset to 0 by resetFallbackIndex and advanced by
	 * showNextFallbackNetwork.
	 */
	private static int fallbackIndex;

	/**
	 * Fixed at false below; it sets the lower bound used for maxFallbackIndex and gates the only
	 * slot that yields a network.
	 */
	private static final boolean debugFlag;

	private static final boolean verboseFlag;

	private static int slotC;

	private static int slotD;

	private static int slotE;

	private static int slotF;

	private static int slotG;

	private static int slotH;

	private static int slotI;

	private static int slotJ;

	private static int slotK;

	private static int slotL;

	private static int slotM;

	private static int slotN;

	private static int slotO;

	private static int slotP;

	private static int slotQ;

	private static int slotR;

	private static int slotS;

	private static int slotT;

	private static int slotU;

	private static int slotV;

	private static int slotW;

	private static int slotX;

	private static int slotY;

	private static int slotZ;

	private static int slotA;

	private static int slotB;

	private static int slotCapC;

	private static int slotCapD;

	private static int slotCapE;

	private static int slotCapF;

	private static boolean fallbackStarted;

	private static final int maxFallbackIndex;
	static {
		debugFlag = false;
		verboseFlag = false;
		slotC = slotD = slotE = slotF = slotG = slotH = slotJ = slotK = slotL
				= slotM = slotN = slotO = slotP = slotQ = slotR = slotS = slotT = slotU = slotV = slotW = slotX = slotY = slotZ = slotA = slotB = slotCapC = slotCapD = slotCapE = slotCapF = -1;
		slotI = 0;
		fallbackStarted = false;

		// With debugFlag false, minIndex is 0 and maxFallbackIndex = max(0, 9) = 9.
		int minIndex = debugFlag ? 1 : 0;
		int maxIndex = 9;
		maxFallbackIndex = Math.max(minIndex, maxIndex);
	}

	/**
	 * Calls onActivityCreate on each non-null network in declaration order; the start and pause
	 * dispatchers use the same order and null checks.
	 */
	static final void dispatchCreate(final Activity _activity) {
		if (admobNetworkH != null) {
			admobNetworkH.onActivityCreate(_activity);
		}

		if (admobNetworkI != null) {
			admobNetworkI.onActivityCreate(_activity);
		}

		if (admobNetworkJ != null) {
			admobNetworkJ.onActivityCreate(_activity);
		}

		if (admobNetworkK != null) {
			admobNetworkK.onActivityCreate(_activity);
		}

		if (nullNetworkL != null) {
			nullNetworkL.onActivityCreate(_activity);
		}

		if (leadboltNetworkM != null) {
			leadboltNetworkM.onActivityCreate(_activity);
		}

		if (leadboltNetworkN != null) {
			leadboltNetworkN.onActivityCreate(_activity);
		}

		if (adNetworkO != null) {
			adNetworkO.onActivityCreate(_activity);
		}

		if (nullNetworkP != null) {
			nullNetworkP.onActivityCreate(_activity);
		}

		if (adNetworkQ != null) {
			adNetworkQ.onActivityCreate(_activity);
		}

		if (nullNetworkR != null) {
			nullNetworkR.onActivityCreate(_activity);
		}

		if (adNetworkS != null) {
			adNetworkS.onActivityCreate(_activity);
		}

		if (nullNetworkT != null) {
			nullNetworkT.onActivityCreate(_activity);
		}

		if (nullNetworkU != null) {
			nullNetworkU.onActivityCreate(_activity);
		}

		if (adNetworkV != null) {
			adNetworkV.onActivityCreate(_activity);
		}
	}

	static final void checkNetworks() {
	}

	/**
	 * Forwards onActivityStart with the same null-skipping order as dispatchCreate.
	 */
	static final void dispatchStart(final Activity _activity) {
		if (admobNetworkH != null) {
			admobNetworkH.onActivityStart(_activity);
		}

		if (admobNetworkI != null) {
			admobNetworkI.onActivityStart(_activity);
		}

		if (admobNetworkJ != null) {
			admobNetworkJ.onActivityStart(_activity);
		}

		if (admobNetworkK != null) {
			admobNetworkK.onActivityStart(_activity);
		}

		if (nullNetworkL != null) {
			nullNetworkL.onActivityStart(_activity);
		}

		if (leadboltNetworkM != null) {
			leadboltNetworkM.onActivityStart(_activity);
		}

		if (leadboltNetworkN != null) {
			leadboltNetworkN.onActivityStart(_activity);
		}

		if (adNetworkO != null) {
			adNetworkO.onActivityStart(_activity);
		}

		if (nullNetworkP != null) {
			nullNetworkP.onActivityStart(_activity);
		}

		if (adNetworkQ != null) {
			adNetworkQ.onActivityStart(_activity);
		}

		if (nullNetworkR != null) {
			nullNetworkR.onActivityStart(_activity);
		}

		if (adNetworkS != null) {
			adNetworkS.onActivityStart(_activity);
		}

		if (nullNetworkT != null) {
			nullNetworkT.onActivityStart(_activity);
		}

		if (nullNetworkU != null) {
			nullNetworkU.onActivityStart(_activity);
		}

		if (adNetworkV != null) {
			adNetworkV.onActivityStart(_activity);
		}
	}

	static final void checkNetworksAgain() {
	}

	/**
	 * Forwards onActivityPause with the same null-skipping order as dispatchCreate.
	 */
	static final void dispatchPause(final Activity _activity) {
		if (admobNetworkH != null) {
			admobNetworkH.onActivityPause(_activity);
		}

		if (admobNetworkI != null) {
			admobNetworkI.onActivityPause(_activity);
		}

		if (admobNetworkJ != null) {
			admobNetworkJ.onActivityPause(_activity);
		}

		if (admobNetworkK != null) {
			admobNetworkK.onActivityPause(_activity);
		}

		if (nullNetworkL != null) {
			nullNetworkL.onActivityPause(_activity);
		}

		if (leadboltNetworkM != null) {
			leadboltNetworkM.onActivityPause(_activity);
		}

		if (leadboltNetworkN != null) {
			leadboltNetworkN.onActivityPause(_activity);
		}

		if (adNetworkO != null) {
			adNetworkO.onActivityPause(_activity);
		}

		if (nullNetworkP != null) {
			nullNetworkP.onActivityPause(_activity);
		}

		if (adNetworkQ != null) {
			adNetworkQ.onActivityPause(_activity);
		}

		if (nullNetworkR != null) {
			nullNetworkR.onActivityPause(_activity);
		}

		if (adNetworkS != null) {
			adNetworkS.onActivityPause(_activity);
		}

		if (nullNetworkT != null) {
			nullNetworkT.onActivityPause(_activity);
		}

		if (nullNetworkU != null) {
			nullNetworkU.onActivityPause(_activity);
		}

		if (adNetworkV != null) {
			adNetworkV.onActivityPause(_activity);
		}
	}

	static final void noop() {
	}

	/**
	 * After this, the next showNextFallbackNetwork call begins its scan at index 1.
	 */
	@Override
	public final void resetFallbackIndex() {
		fallbackIndex = 0;
	}

	/**
	 * Bumps fallbackIndex by one and scans forward for a slot that maps to a network. A found
	 * network is tied to this handler and shown in the view whose id matches its network id. A
	 * null view leaves the index unchanged.
	 */
	@Override
	public final void showNextFallbackNetwork(final Activity _activity, final View _activityView) {
		if (_activityView != null) {
			// For example, after resetFallbackIndex the first call stores 1 and starts scanning at
			// 1.
			int index = fallbackIndex + 1;
			fallbackIndex = index;

			// search the remaining slots; only the debug slot -1 maps to a network
			AdNetwork result;
			while (true) {
				// With debugFlag false every index is skipped, so a scan starting at 1 steps to 10
				// and ends with no network.
				if (index > maxFallbackIndex) {
					result = null;
					break;
				}

				// Only index -1, with debugFlag set, selects a network; every other index moves on
				// to the next.
				if (!debugFlag || index != -1) {
					index++;
					continue;
				}

				// Records the matching slot so the next call resumes after it.
				fallbackIndex = index;
				// Created on first selection and reused by later calls.
				if (leadboltNetworkN == null) {
					leadboltNetworkN = new LeadboltNetworkTwo();
				}

				result = leadboltNetworkN;
				break;
			}

			if (result != null) {
				// The network is marked as a fallback owned by this handler before it tries to
				// show.
				result.fallbackHandler = this;
				result.isFallback = true;
			}

			if (result != null) {
				// The network's id selects its child view; if none is found, nothing is shown.
				View networkView = AdViews.findAdView(_activityView, result.getNetworkId());
				if (networkView != null) {
					result.tryShowInView(_activity, networkView);
				}
			}
		}
	}
}
