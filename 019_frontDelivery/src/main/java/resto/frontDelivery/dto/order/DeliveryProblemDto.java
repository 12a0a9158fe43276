/*
 * Holds a problem flag and an accumulated problem text for a delivery. appendProblem merges new
 * text into the existing text and raises the flag, while the setters overwrite either value
 * directly.
 */
package resto.frontDelivery.dto.order;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.DefaultNull;

@DataClass
public class DeliveryProblemDto
{
    private boolean hasProblem;

    @DefaultNull
    @Nullable
    private String problem = null;

    protected DeliveryProblemDto()
    {
    }

    /**
     * appendProblem sets hasProblem to true, but the next line overwrites it. So ("late", false)
     * keeps the text with the flag false.
     */
    public DeliveryProblemDto(@Nullable String problem, boolean hasProblem)
    {
        if (problem != null) {
            appendProblem(problem);
        }
        this.hasProblem = hasProblem;
    }


    public boolean hasProblem()
    {
        return hasProblem;
    }

    @Nullable
    public String getProblem()
    {
        return problem;
    }

    public void setProblem(@Nullable String problem)
    {
        this.problem = problem;
    }


    public void setHasProblem(boolean hasProblem)
    {
        this.hasProblem = hasProblem;
    }

    public void appendProblem(@NotNull String problemText)
    {
        hasProblem = true;

        // Text already contained in the message is skipped. New text is put in front, so the
        // newest problem reads first.
        if (StringUtils.isEmpty(problem)) {
            problem = problemText;
        } else
            if (!problem.contains(problemText)) {
                problem = String.format("%s \n %s", problemText, problem);
            }

        // Ограничиваем длину
        if (problem != null && problem.length() > 1000) {
            problem = problem.substring(0, 997) + "...";
        }
    }
}
