/*
 * A common base type for the kit's cutout managers; it declares no members.
 */
package com.zalvovan.uiview.internal.template

abstract class BaseCutoutManager
