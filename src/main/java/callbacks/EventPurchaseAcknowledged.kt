package callbacks

/** Sticky event posted once a purchase has been acknowledged. */
class EventPurchaseAcknowledged
