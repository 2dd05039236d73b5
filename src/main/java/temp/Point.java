package temp;

/**
 * An enemy bullet: its world position, its direction (0 left, 1 right) and its speed per tick.
 */
public class Point {
    public int x;
    public int y;
    public int direction;
    public int speed;

    public Point(BosCanvas canvas, int x, int y, int direction, int speed) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.speed = speed;
    }

    /**
     * Steps the bullet one tick in its direction.
     */
    public final void move() {
        x += direction == 0 ? -speed : speed;
    }
}
