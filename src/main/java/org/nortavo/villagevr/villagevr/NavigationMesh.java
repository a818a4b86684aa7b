/*
 * Holds a fixed graph of 29 navigation points, built once when the class loads and handed out
 * through a static getter. Each point is created from three coordinates and then linked to its
 * neighbours. Every link in the table is added in both directions, so the graph can be walked
 * either way. Points 0 through 12 form a closed ring, and the others hang off it as detours and
 * branches.
 */
package org.nortavo.villagevr.villagevr;

import org.nortavo.livewallpapertulips.common.NavigationPoint;

public class NavigationMesh {
	/**
	 * Returns the shared array itself rather than a copy, so a change a caller makes to it or to
	 * its points is seen by every other caller.
	 */
	public static NavigationPoint[] getNavigationPoints() {
		return navPoints;
	}
	
	/**
	 * Sized for indices 0 to 28. The static block fills every slot, so no entry is null once the
	 * class has loaded.
	 */
	private static NavigationPoint[] navPoints = new NavigationPoint[29];
	/**
	 * Every point is constructed before any addConnection call because links also point forward to
	 * higher indices, for example point 0 links to 12 and 15. Linking earlier would pass null
	 * entries.
	 */
	static 	
	{		
		// Points 0 to 12 are the ring, listed in the order they are linked.
		navPoints[0] = new NavigationPoint(1488.6042f, 8730.965f, -0.841003f);
 
		navPoints[1] = new NavigationPoint(1863.2991f, 8656.98f, 0.861023f);
 
		navPoints[2] = new NavigationPoint(2083.4854f, 8659.73f, -0.96637f);
 
		navPoints[3] = new NavigationPoint(2241.0454f, 8559.27f, 1f);
 
		navPoints[4] = new NavigationPoint(2598.494f, 8676.972f, 1.323853f);
 
		navPoints[5] = new NavigationPoint(2706.8027f, 8881.307f, 0.223083f);
 
		navPoints[6] = new NavigationPoint(2540.655f, 9059.393f, -4.999237f);
 
		navPoints[7] = new NavigationPoint(2308.5464f, 9172.256f, 3.324524f);
 
		navPoints[8] = new NavigationPoint(2125.4805f, 9201.977f, 1.559113f);
 
		navPoints[9] = new NavigationPoint(1965.2795f, 9113.933f, 1f);
 
		navPoints[10] = new NavigationPoint(1741.0726f, 9233.407f, 1f);
 
		navPoints[11] = new NavigationPoint(1485.6938f, 9076.008f, -4.935486f);
 
		navPoints[12] = new NavigationPoint(1396.1785f, 8931.358f, -0.616699f);
 
		navPoints[13] = new NavigationPoint(1775.833f, 8208.0625f, -4.797913f);
 
		navPoints[14] = new NavigationPoint(1929.9916f, 8183.7236f, -4.908478f);
 
		navPoints[15] = new NavigationPoint(1624.968f, 8570.562f, -3.570679f);
 
		navPoints[16] = new NavigationPoint(2657.207f, 8487.343f, 2.456573f);
 
		navPoints[17] = new NavigationPoint(2189.5586f, 8140.404f, -3.276978f);
 
		navPoints[18] = new NavigationPoint(2469.994f, 8296.816f, -1.370758f);
 
		navPoints[19] = new NavigationPoint(1743.2585f, 8018.387f, -2.681854f);
 
		navPoints[20] = new NavigationPoint(2409.6074f, 9451.145f, 8.369904f);
 
		navPoints[21] = new NavigationPoint(2102.4885f, 9474.482f, -3.710236f);
 
		navPoints[22] = new NavigationPoint(1632.2771f, 9361.704f, 0.878357f);
 
		navPoints[23] = new NavigationPoint(1472.2454f, 9255.766f, 1f);
 
		navPoints[24] = new NavigationPoint(1185.418f, 9322.832f, -6.006592f);
 
		navPoints[25] = new NavigationPoint(1042.6272f, 9051.18f, 2.05954f);
 
		navPoints[26] = new NavigationPoint(1087.1526f, 8711.795f, 8.542816f);
 
		navPoints[27] = new NavigationPoint(1189.3362f, 8368.576f, 73.88138f);
 
		navPoints[28] = new NavigationPoint(1493.0862f, 8256.191f, 4.15271f);		
		// Ring links connect each ring point to the previous and next index, and 12 closes back to
		// 0. The extra calls attach the side branches.
		navPoints[0].addConnection(navPoints[12]);
       	navPoints[0].addConnection(navPoints[1]);
       	// Point 15 is a short detour linked to both ring points 0 and 1.
       	navPoints[0].addConnection(navPoints[15]);
       	navPoints[1].addConnection(navPoints[0]);
       	navPoints[1].addConnection(navPoints[2]);
       	// Point 13 joins the ring at 1 and is the hub for point 14, point 19 and the long chain
       	// that ends at 28.
       	navPoints[1].addConnection(navPoints[13]);
       	navPoints[1].addConnection(navPoints[15]);
       	navPoints[2].addConnection(navPoints[1]);
       	navPoints[2].addConnection(navPoints[3]);
       	navPoints[2].addConnection(navPoints[14]);
       	navPoints[3].addConnection(navPoints[2]);
       	navPoints[3].addConnection(navPoints[4]);
       	navPoints[4].addConnection(navPoints[3]);
       	navPoints[4].addConnection(navPoints[5]);
       	// Point 16 starts a chain 16, 18, 17 that reaches 14 and from there ring point 2. This
       	// gives a second route between ring points 2 and 4.
       	navPoints[4].addConnection(navPoints[16]);
       	navPoints[5].addConnection(navPoints[4]);
       	navPoints[5].addConnection(navPoints[6]);
       	navPoints[6].addConnection(navPoints[5]);
       	navPoints[6].addConnection(navPoints[7]);
       	navPoints[7].addConnection(navPoints[6]);
       	navPoints[7].addConnection(navPoints[8]);
       	// Points 20 and 21 form a two-step bypass from 7 to 8.
       	navPoints[7].addConnection(navPoints[20]);
       	navPoints[8].addConnection(navPoints[7]);
       	navPoints[8].addConnection(navPoints[9]);
       	navPoints[8].addConnection(navPoints[21]);
       	navPoints[9].addConnection(navPoints[8]);
       	navPoints[9].addConnection(navPoints[10]);
       	navPoints[10].addConnection(navPoints[9]);
       	navPoints[10].addConnection(navPoints[11]);
       	// Points 22 and 23 bypass the ring step from 10 to 11. Point 23 also starts the chain 24,
       	// 25, 26, 27, 28, which ends at 13.
       	navPoints[10].addConnection(navPoints[22]);
       	navPoints[11].addConnection(navPoints[10]);
       	navPoints[11].addConnection(navPoints[12]);
       	navPoints[11].addConnection(navPoints[23]);
       	navPoints[12].addConnection(navPoints[11]);
       	navPoints[12].addConnection(navPoints[0]);
       	navPoints[13].addConnection(navPoints[1]);
       	navPoints[13].addConnection(navPoints[14]);
       	// Points 13, 14 and 19 are all linked to each other as a triangle.
       	navPoints[13].addConnection(navPoints[19]);
       	navPoints[13].addConnection(navPoints[28]);
       	navPoints[14].addConnection(navPoints[13]);
       	navPoints[14].addConnection(navPoints[2]);
       	navPoints[14].addConnection(navPoints[17]);
       	navPoints[14].addConnection(navPoints[19]);
       	navPoints[15].addConnection(navPoints[0]);
       	navPoints[15].addConnection(navPoints[1]);
       	navPoints[16].addConnection(navPoints[18]);
       	navPoints[16].addConnection(navPoints[4]);
       	navPoints[17].addConnection(navPoints[14]);
       	navPoints[17].addConnection(navPoints[18]);
       	navPoints[18].addConnection(navPoints[17]);
       	navPoints[18].addConnection(navPoints[16]);
       	navPoints[19].addConnection(navPoints[13]);
       	navPoints[19].addConnection(navPoints[14]);
       	navPoints[20].addConnection(navPoints[7]);
       	navPoints[20].addConnection(navPoints[21]);
       	navPoints[21].addConnection(navPoints[20]);
       	navPoints[21].addConnection(navPoints[8]);
       	navPoints[22].addConnection(navPoints[10]);
       	navPoints[22].addConnection(navPoints[23]);
       	navPoints[23].addConnection(navPoints[22]);
       	navPoints[23].addConnection(navPoints[11]);
       	navPoints[23].addConnection(navPoints[24]);
       	navPoints[24].addConnection(navPoints[23]);
       	navPoints[24].addConnection(navPoints[25]);
       	navPoints[25].addConnection(navPoints[24]);
       	navPoints[25].addConnection(navPoints[26]);
       	navPoints[26].addConnection(navPoints[25]);
       	navPoints[26].addConnection(navPoints[27]);
       	navPoints[27].addConnection(navPoints[26]);
       	navPoints[27].addConnection(navPoints[28]);
       	navPoints[28].addConnection(navPoints[27]);
       	navPoints[28].addConnection(navPoints[13]);
	}
}
