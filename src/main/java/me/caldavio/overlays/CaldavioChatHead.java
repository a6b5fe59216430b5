package me.caldavio.overlays;

/**
 * Holds no fields or methods.
 */
class CaldavioChatHead
{
}
