/* Stand-in for ironSource's Placement (not available here): the placement a reward came from. */
package com.ironsource.mediationsdk.model;

public class Placement {
}
