/*
 * Maps a user's shape and goal to a QNMethod constant, and picks the algorithm for WSP scales from
 * the athlete type.
 */
package internal.sdk.core.util;

import com.qn.device.constant.QNMethod;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Picks the QNMethod for a user's shape and goal.
 */
public class AlgorithmMatcher {

    /**
     * Both unset gives NONE_MATCH_METHOD and exactly one unset gives ERROR_MATCH_METHOD; otherwise
     * strong with gain-muscle is athletic, slim is single frequency, strong with any other goal is
     * double frequency V1, and every other shape is V2.
     */
    public static int match(UserShape shape, UserGoal goal) {
        boolean noShape = shape == UserShape.SHAPE_NONE;
        boolean noGoal = goal == UserGoal.GOAL_NONE;
        if (noShape && noGoal) {
            return QNMethod.NONE_MATCH_METHOD;
        }
        // 体型和目标需同时设置
        if (noShape || noGoal) {
            return QNMethod.ERROR_MATCH_METHOD;
        }
        if (shape == UserShape.SHAPE_STRONG && goal == UserGoal.GOAL_GAIN_MUSCLE) {
            return QNMethod.ATHLETIC_FREQUENCY;
        }
        switch (shape) {
            case SHAPE_SLIM:
                return QNMethod.SINGLE_FREQUENCY;
            case SHAPE_STRONG:
                return QNMethod.DOUBLE_FREQUENCY_V1;
            default:
                return QNMethod.DOUBLE_FREQUENCY_V2;
        }
    }

    /**
     * The algorithm a WSP scale takes: athletes get the athletic one.
     */
    public static int toWspAlgorithm(int athleteType, int algId) {
        return athleteType == 1 ? QNMethod.ATHLETIC_FREQUENCY : algId;
    }
}
