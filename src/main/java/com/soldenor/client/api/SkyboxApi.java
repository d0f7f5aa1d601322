package com.soldenor.client.api;

/**
 * Single abstract method, so an implementation can be supplied as a lambda.
 */
public interface SkyboxApi
{
	int getColorForPoint(int x, int y, int z, int textureId, int tileColor, double priorityOffset);
}
