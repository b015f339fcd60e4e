/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.calnonex.slothrestme

class CodeHandlerBlock
