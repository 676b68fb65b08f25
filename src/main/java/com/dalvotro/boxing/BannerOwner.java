package com.dalvotro.boxing;

/**
 * Marks the owner of the banner layout that an ad network is asked to fill.
 */
public interface BannerOwner {
}
