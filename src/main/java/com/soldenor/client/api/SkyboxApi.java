/*
 * Declares a single lookup that turns view and tile coordinates, a plane and a gamma value into an
 * int colour.
 */
package com.soldenor.client.api;

public interface SkyboxApi
{
	int getColorForPoint(int viewX, int viewY, int tileX, int tileY, int plane, double gamma);
}
