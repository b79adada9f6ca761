/*
 * Turns a JSON star rating value into a Float: numbers convert directly, numeric strings are
 * parsed, and null, unparsable strings or other types give 4.5.
 */
package gallalix;

public class StarRatings {
    public static Float toStarRating(Object ratingObject) {
        if (null == ratingObject)
            return 4.5f;
        if (ratingObject instanceof Number) {
            return ((Number) ratingObject).floatValue();
        }

        if (ratingObject instanceof String) {
            try {
                return Float.valueOf((String) ratingObject);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return 4.5f;
    }
}
