// Stand-in for the Play In-App Review API (a store service, not rebuilt): the token of one review flow.
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
