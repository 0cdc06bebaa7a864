package e.memeimessage.app.model;

public class MemeiColor {
    private int color;
    private boolean check;

    public MemeiColor(int color, boolean check) {
        this.color = color;
        this.check = check;
    }

    public int getColor() {
        return color;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
