/*
 * Stand-in for the vendor's panorama engine, which can't be had.
 */
package com.jalravik.app.quickpanorama;

public class MorphoImageStitcher {
}
