package ra

/** Payload of AppRepository's home LiveData: the dashboard items to show. */
class HomeData(val items: List<app.model.HomeItem>)
