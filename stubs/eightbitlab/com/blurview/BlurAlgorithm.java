// Stand-in for BlurView's BlurAlgorithm interface (see BlurView.java).
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
