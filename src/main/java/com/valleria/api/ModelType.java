package com.valleria.api;

/**
 * The printer models and protocols (GEN or ESC) that a licence is for.
 */
enum ModelType
{
	INVALID, PRIDE_GEN, PRIDE_ESC, LEGEND_GEN, LEGEND_ESC, BOTH_GEN_ESC
}
