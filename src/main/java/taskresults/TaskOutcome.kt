package taskresults

class TaskOutcome
