package com.qualera.gen;

import app.challenge.ChallengeData;

/**
 * The activity that hosts the challenge fragments and holds their data.
 */
public interface ChallengeProvider {
    /**
     * The challenge data that the hosted fragments read.
     */
    ChallengeData get();
}
