/*
 * Declares the callbacks a game screen offers: layout height, finish state, surface setup and
 * reactions to each piece placement outcome.
 */
package com.brinonex.puzzleengine.classes;

public interface IFragmentGame {

	int getLayoutTopBottomHeight();

	boolean isGameFinished();

	void displaySelector();

	void onSurfaceDone(SurfaceParam sparam);

	void puzzleComplete();

	void newPosition();

	void hidePuzzle(int id);

	void wrongPosition();

	void restorePosition();

	void restorePuzzle(int id);

}
