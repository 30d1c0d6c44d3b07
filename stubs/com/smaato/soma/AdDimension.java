// Stand-in for the Smaato SOMA SDK's banner sizes (com.smaato.soma.AdDimension), in the order Unity
// passes them as an index.
package com.smaato.soma;

public enum AdDimension { DEFAULT, MEDIUMRECTANGLE, LEADERBOARD, SKYSCRAPER }
