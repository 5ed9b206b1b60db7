/*
 * Decides whether an answer is acceptable for its question type, with one static check per type.
 * Grade and boolean answers pass on their own only at the top value (grade 10 or "1"); otherwise
 * they need a non-empty complement. Text and text-area answers only need non-empty answer text.
 */
package com.zaldarex.dimmi.survey.model;

/**
 * Validates the answers for each {@code QuestionView}
 */
public class AnswerValidator
{
    private static final String LOG_TAG = AnswerValidator.class.getSimpleName();

    public static boolean isValid(AnswerModel answer, QuestionModel.Type type)
    {
        boolean result;

        // A type with no case here throws a RuntimeException instead of returning false.
        switch (type)
        {
            case GRADE:
            {
                result = isGradeValid(answer);
                break;
            }
            case TEXT_AREA:
            {
                result = isTextAreaValid(answer);
                break;
            }
            case BOOLEAN:
            {
                result = isBooleanValid(answer);
                break;
            }
            case TEXT:
            {
                result = isTextValid(answer);
                break;
            }
            default:
            {
                throw new RuntimeException("Invalid type of question");
            }
        }

        return result;
    }

    private static boolean isGradeValid(AnswerModel answer)
    {
        // parseInt throws NumberFormatException on a null or non-numeric answer, so a grade answer
        // must hold digits; "7" with complement "" is invalid, while "7" with "slow" is valid.
        return Integer.parseInt(answer.getAnswer()) == 10 || (answer.getComplement() != null && !answer.getComplement().isEmpty());
    }

    private static boolean isTextAreaValid(AnswerModel answer)
    {
        return answer.getAnswer() != null && !answer.getAnswer().isEmpty();
    }

    private static boolean isBooleanValid(AnswerModel answer)
    {
        // Only the exact string "1" counts as yes; "0" or null falls back to the complement check.
        boolean result = answer.getAnswer() != null && answer.getAnswer().equals("1");

        return result || (answer.getComplement() != null && !answer.getComplement().isEmpty());
    }

    private static boolean isTextValid(AnswerModel answer)
    {
        return answer.getAnswer() != null && !answer.getAnswer().isEmpty();
    }
}
