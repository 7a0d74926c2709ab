/*
 * Callbacks for each remote-control command; rcIsAllowed decides whether incoming commands are
 * acted on at all.
 */
package sb.viewer;

public interface ILircProcessor
{
	void rcStart();
	void rcStop();
	void rcNext();
	void rcPrev();
	void rcSkip();
	void rcOut();
	void rcRewind();
	void rcReplay();
	void rcClear();
	void rcMark();
	void rcResize();
	void rcRotateLeft();
	void rcRotateRight();
	void rcScrollUp();
	void rcScrollDown();
	void rcScrollLeft();
	void rcScrollRight();
	void rcMarkFile();
	boolean rcIsAllowed();
}
