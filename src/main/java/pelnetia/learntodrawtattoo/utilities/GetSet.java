/*
 * Holds one tutorial's title, main image and step image names, which are fixed at construction,
 * and getStep_imgs returns the same array, so a caller's edits change it.
 */
package pelnetia.learntodrawtattoo.utilities;

public class GetSet {
    private String title, main_img;
    private String[] step_imgs;

    public GetSet(String title, String main_img, String[] step_imgs) {
        this.title = title;
        this.main_img = main_img;
        this.step_imgs = step_imgs;
    }

    public String getTitle() {
        return title;
    }

    public String getMain_img() {
        return main_img;
    }

    public String[] getStep_imgs() {
        return step_imgs;
    }
}
