// Stands in for the app's PHP backend: the employee's endpoints (dashboard, performance, leaves,
// tasks and task assignment, wallet, salary).
package com.lornetra.pms.standin

import com.lornetra.pms.trivxapp.data.model.EmployeeDashboardResponse
import com.lornetra.pms.trivxapp.data.model.EmployeeLeavesSummary
import com.lornetra.pms.trivxapp.data.model.EmployeePerformanceStats
import com.lornetra.pms.trivxapp.data.model.EmployeeSalaryPlanSummary
import com.lornetra.pms.trivxapp.data.model.EmployeeTaskItem
import com.lornetra.pms.trivxapp.data.model.EmployeeTaskSummaryItem
import com.lornetra.pms.trivxapp.data.model.EmployeeTasksSummary
import com.lornetra.pms.trivxapp.data.model.LeaveItem
import com.lornetra.pms.trivxapp.data.model.LeavesStats
import com.lornetra.pms.trivxapp.data.model.ManagedProjectItem
import com.lornetra.pms.trivxapp.data.model.TaskMilestoneItem
import java.time.YearMonth

/** Creates a pending task from the TaskCreateRequest fields. */
internal fun State.createTask(c: Call, project: Project): Map<String, Any?> {
    val milestoneId = c.int("milestone_id")
    need(milestoneId == null || milestones.any { it.id == milestoneId && it.projectId == project.id }, "That milestone is not part of the project.")
    need(c.text("title").isNotEmpty(), "Enter a task title.")
    val ids = c.ints("employee_ids").distinct()
    need(ids.isNotEmpty(), "Choose at least one employee.")
    need(ids.all { id -> people.any { it.id == id && it.role in STAFF && it.active } }, "Only active staff can be assigned.")
    val due = c.text("due_at").ifEmpty { null }
    need(due == null || date(due) != null, "The due date is not valid.")
    tasks += Task(nextId(), project.id, milestoneId, c.text("title"), c.text("details"), c.text("priority").ifEmpty { "medium" }, "pending", due, now(), ids)
    return done("Task created.")
}

private fun State.ownPendingLeave(c: Call): Leave {
    val leave = leaves.firstOrNull { it.id == c.int("id") && it.employeeId == c.user.id } ?: refuse("Leave request not found.")
    need(leave.status == "pending", "Only pending requests can be changed.")
    return leave
}

private fun checkDates(c: Call) {
    val start = date(c.str("start_date")) ?: refuse("Enter a valid start date.")
    val end = date(c.str("end_date")) ?: refuse("Enter a valid end date.")
    need(!end.isBefore(start), "The end date is before the start date.")
    need(c.text("reason").isNotEmpty(), "Enter a reason.")
}

internal fun Router.employee() {
    wallet("employee", EMPLOYEE)

    get("employee/dashboard", EMPLOYEE) { c ->
        val me = c.user
        val open = tasks.filter { me.id in it.employeeIds && it.status != "completed" }
        EmployeeDashboardResponse(
            true, null, me.supportChat, projects.any { it.managerId == me.id }, wallet(me),
            EmployeeTasksSummary(open.size, open.sortedBy { it.dueAt ?: "9" }.take(5).map { EmployeeTaskSummaryItem(it.id, it.title, it.priority, it.dueAt, projectName(it.projectId)) }),
            EmployeeLeavesSummary(leaves.count { it.employeeId == me.id && it.status == "pending" }),
            salaryPlans[me.id]?.let { EmployeeSalaryPlanSummary(it.plan_name, it.total_amount, it.next_due_date, it.frequency) },
        )
    }
    get("employee/performance", EMPLOYEE) { c ->
        ok("period" to (c.str("period") ?: YearMonth.now().toString()), "stats" to (performance[c.user.id] ?: EmployeePerformanceStats()))
    }

    get("employee/leaves", EMPLOYEE) { c ->
        val mine = leaves.filter { it.employeeId == c.user.id }.reversed()
        ok("stats" to LeavesStats(mine.count { it.status == "pending" }, mine.count { it.status == "approved" }, mine.count { it.status == "rejected" }),
            "leaves" to mine.map { LeaveItem(it.id, it.start, it.end, it.reason, it.status, it.decisionNote, it.createdAt) })
    }
    post("employee/leaves", EMPLOYEE) { c ->
        checkDates(c)
        leaves += Leave(nextId(), c.user.id, c.text("start_date"), c.text("end_date"), c.text("reason"), now())
        done("Leave request submitted.")
    }
    post("employee/leave_update", EMPLOYEE) { c ->
        val leave = ownPendingLeave(c)
        checkDates(c)
        leave.start = c.text("start_date"); leave.end = c.text("end_date"); leave.reason = c.text("reason")
        done("Leave request updated.")
    }
    post("employee/leave_delete", EMPLOYEE) { c ->
        leaves.remove(ownPendingLeave(c))
        done("Leave request deleted.")
    }

    get("employee/tasks", EMPLOYEE) { c ->
        val mine = tasks.filter { c.user.id in it.employeeIds }.reversed()
        ok("count" to mine.size, "tasks" to mine.map { t ->
            EmployeeTaskItem(t.id, t.title, t.details, t.priority, t.status, t.dueAt, t.createdAt, t.projectId, projectName(t.projectId),
                milestones.firstOrNull { it.id == t.milestoneId }?.title)
        })
    }
    get("employee/my_managed_projects", EMPLOYEE) { c ->
        ok("projects" to projects.filter { it.managerId == c.user.id }.map { ManagedProjectItem(it.id, it.name) })
    }
    get("employee/project_milestones", EMPLOYEE) { c ->
        val p = projects.firstOrNull { it.id == c.int("project_id") && it.managerId == c.user.id } ?: refuse("You do not manage this project.")
        ok("milestones" to milestones.filter { it.projectId == p.id }.map { TaskMilestoneItem(it.id, it.title) })
    }
    post("employee/task_create", EMPLOYEE) { c ->
        createTask(c, projects.firstOrNull { it.id == c.int("project_id") && it.managerId == c.user.id } ?: refuse("You do not manage this project."))
    }

    get("employee/salary", EMPLOYEE) { c ->
        ok("plan" to salaryPlans[c.user.id], "slips" to slips[c.user.id].orEmpty())
    }
}
